/*
 * Checks applySystemUiState on a plain view. Fullscreen with focus sets the immersive flags, turns
 * on fitsSystemWindows and clears the top padding. Leaving fullscreen clears every flag and turns
 * fitsSystemWindows off.
 */
package com.naver.prismplayer.ui.systemui

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SystemUiUtilTest {

    @Test
    fun fullscreenSetsImmersiveFlagsAndLeavingClearsThem() {
        // The padding of 5 shows whether the top padding gets reset.
        val container = View(RuntimeEnvironment.getApplication()).apply { setPadding(5, 5, 5, 5) }
        applySystemUiState(container, hasFocus = true, fullscreen = true)
        val required = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Only these four flags are required, and other flags may be set too.
        assertEquals(required, container.systemUiVisibility and required)
        assertTrue(container.fitsSystemWindows)
        assertEquals(0, container.paddingTop)

        applySystemUiState(container, hasFocus = false, fullscreen = false)
        // Every flag is expected back at 0.
        assertEquals(0, container.systemUiVisibility)
        assertFalse(container.fitsSystemWindows)
    }
}
