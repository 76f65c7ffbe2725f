/*
 * Tests how ClippedAnalytics shifts the positions it passes on to its base Analytics by the clip
 * start. base records each call as a string, so the expected lists show what reaches it. With
 * Clip(60_000), seek positions arrive offset by 60_000. The snippet's own position is offset only
 * after onClippingLoaded, and not while idle, after a reset or after a timeline change.
 */
package com.naver.prismplayer.analytics

import com.naver.prismplayer.Clip
import com.naver.prismplayer.focus.Player
import org.junit.Assert.assertEquals
import org.junit.Test

class ClippedAnalyticsTest {
    private val seen = arrayListOf<String>()
    private val base = object : Analytics {
        override fun onClippingLoaded(eventSnippet: EventSnippet, realDurationMs: Long) {
            seen += "loaded ${eventSnippet.duration}/${eventSnippet.realDuration}@${eventSnippet.position}"
        }

        override fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long, currentPosition: Long) {
            seen += "seek @${eventSnippet.position} $currentPosition->$targetPosition"
        }

        override fun onSeekFinished(eventSnippet: EventSnippet, position: Long) {
            seen += "sought @${eventSnippet.position} $position"
        }
    }

    @Test
    fun positionsAreShiftedByTheClipStartUntilReset() {
        val analytics = ClippedAnalytics(base, Clip(60_000))
        val playing = EventSnippet(30_000, 30_000, 5_000, Player.State.PLAYING)
        // Before any clipping is loaded, the seek positions already carry the offset (5_000 to
        // 65_000, 1_000 to 61_000), while the snippet position stays 5_000.
        analytics.onSeekStarted(playing, 1_000, 5_000)
        // From here the snippet position is shifted too: 5_000 arrives as 65_000.
        analytics.onClippingLoaded(playing, 120_000)
        analytics.onClippingLoaded(playing, 120_000) // a second clipping replaces the first
        analytics.onSeekFinished(playing, 1_000)
        // In IDLE the snippet position stays 5_000; only the seek position gets the offset.
        analytics.onSeekFinished(playing.copy(state = Player.State.IDLE), 1_000)
        // A default snippet passes through entirely unshifted: 0 and 1_000.
        analytics.onSeekFinished(EventSnippet(), 1_000)
        // After the reset the snippet position is no longer shifted, but the seek position still
        // arrives as 61_000.
        analytics.onReset(playing)
        analytics.onSeekFinished(playing, 1_000)
        assertEquals(
            listOf(
                "seek @5000 65000->61000", "loaded 120000/120000@65000", "loaded 120000/120000@65000", "sought @65000 61000",
                "sought @5000 61000", "sought @0 1000", "sought @5000 61000"
            ), seen
        )
    }

    @Test
    fun aTimelineChangeDropsTheClip() {
        val analytics = ClippedAnalytics(base, Clip(60_000))
        val paused = EventSnippet(30_000, 30_000, 5_000, Player.State.PAUSED)
        analytics.onClippingLoaded(paused, 120_000)
        // After a timeline change the snippet position stays 5_000, while the seek position 0
        // still arrives as 60_000.
        analytics.onTimelineChanged(paused, paused)
        analytics.onSeekFinished(paused, 0)
        assertEquals(listOf("loaded 120000/120000@65000", "sought @5000 60000"), seen)
    }
}
