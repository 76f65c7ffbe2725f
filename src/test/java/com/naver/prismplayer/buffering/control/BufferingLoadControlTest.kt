/*
 * Checks that a BufferingLoadControl wrapping a DefaultLoadControl decides start and loading from
 * thresholds set with setBufferDurationsMs, and that reset returns those decisions to the wrapped
 * control.
 */
package com.naver.prismplayer.buffering.control

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BufferingLoadControlTest {

    @Test
    fun customThresholdsDecideStartAndLoadingWithHysteresis() {
        val control = BufferingLoadControl(DefaultLoadControl())
        control.setBufferDurationsMs(1000, 2000, 500, 1500)

        // Buffered durations here are in microseconds. 400 ms is below the 500 ms start threshold
        // and 500 ms meets it. While rebuffering, 1000 ms is still short of the 1500 ms needed.
        assertFalse(control.shouldStartPlayback(400_000, 1f, false, C.TIME_UNSET))
        assertTrue(control.shouldStartPlayback(500_000, 1f, false, C.TIME_UNSET))
        assertFalse(control.shouldStartPlayback(1_000_000, 1f, true, C.TIME_UNSET))

        // Loading continues at 500 and 1500 ms and stops on reaching 2000 ms. It stays off at 1500
        // ms and restarts only once the buffer falls to 900 ms, under 1000 ms.
        val loading = listOf(500_000L, 1_500_000L, 2_000_000L, 1_500_000L, 900_000L)
            .map { control.shouldContinueLoading(0, it, 1f) }
        assertEquals(listOf(true, true, false, false, true), loading)
    }

    @Test
    fun resetHandsTheDecisionsBackToTheWrappedControl() {
        val control = BufferingLoadControl(DefaultLoadControl())
        // With a zero start threshold, playback may start with nothing buffered. After reset, the
        // wrapped DefaultLoadControl's own defaults refuse that.
        control.setBufferDurationsMs(1000, 2000, 0, 0)
        assertTrue(control.shouldStartPlayback(0, 1f, false, C.TIME_UNSET))
        control.reset()
        assertFalse(control.shouldStartPlayback(0, 1f, false, C.TIME_UNSET))
    }
}
