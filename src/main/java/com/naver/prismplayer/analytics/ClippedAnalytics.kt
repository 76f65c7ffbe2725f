package com.naver.prismplayer.analytics

import com.naver.prismplayer.Clip
import com.naver.prismplayer.focus.Player

/**
 * Analytics interceptor wrapper that rebases player positions to account for timeline [clip] offsets.
 *
 * @param baseAnalytics Underlying analytics implementation.
 * @param clip Clip metadata determining `startMs` offsets.
 */
class ClippedAnalytics(
    baseAnalytics: Analytics,
    private val clip: Clip
) : EventAnalytics(baseAnalytics) {

    private var interceptor: ((eventSnippet: EventSnippet) -> EventSnippet)? = null

    /**
     * Empty snippets keep the raw position; otherwise the clip start is added, e.g. 5000 with
     * startMs 60000 reports 65000.
     */
    private fun adjustPosition(position: Long, snippet: EventSnippet): Long {
        return if (!snippet.isEmpty()) {
            position + clip.startMs
        } else {
            position
        }
    }

    private fun clearInterceptor() {
        interceptor?.let {
            removeInterceptor(it)
        }
        interceptor = null
    }

    override fun onClippingLoaded(eventSnippet: EventSnippet, realDurationMs: Long) {
        // The one held from an earlier clipping goes first; the new one is kept so clearInterceptor
        // can remove the same instance later.
        clearInterceptor()
        interceptor = { s: EventSnippet -> s.applyClip(clip, realDurationMs) }.also {
            addInterceptors(it)
        }
        // The interceptor is added before super runs, so this event already passes through it.
        super.onClippingLoaded(eventSnippet, realDurationMs)
    }

    override fun onReset(eventSnippet: EventSnippet) {
        super.onReset(eventSnippet)
        clearInterceptor()
    }

    override fun onTimelineChanged(oldEventSnippet: EventSnippet, newEventSnippet: EventSnippet) {
        // Cleared before super runs, so the timeline-change event does not carry the old clip's
        // offsets.
        clearInterceptor()
        super.onTimelineChanged(oldEventSnippet, newEventSnippet)
    }

    override fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long) {
        super.onSeekStarted(eventSnippet, adjustPosition(targetPosition, eventSnippet))
    }

    override fun onSeekStarted(
        eventSnippet: EventSnippet,
        targetPosition: Long,
        currentPosition: Long
    ) {
        super.onSeekStarted(eventSnippet, adjustPosition(targetPosition, eventSnippet), adjustPosition(currentPosition, eventSnippet))
    }

    override fun onSeekFinished(eventSnippet: EventSnippet, position: Long) {
        super.onSeekFinished(eventSnippet, adjustPosition(position, eventSnippet))
    }
}

/**
 * Generates an Event snippet that is shifted by the start of [clip]
 * and carries the real timeline duration [realDurationMs].
 */
private fun EventSnippet.applyClip(clip: Clip, realDurationMs: Long): EventSnippet {
    // An empty snippet is returned unchanged; otherwise the copy carries realDurationMs as both
    // duration and realDuration, matching the shifted position.
    return realDurationMs.takeIf {
        !this.isEmpty()
    }?.let { newRealDuration ->
        copy(
            duration = newRealDuration,
            realDuration = newRealDuration,
            position = if (state in arrayOf(Player.State.PLAYING, Player.State.BUFFERING, Player.State.PAUSED)) {
                // Only PLAYING, BUFFERING and PAUSED shift the position by the clip start; other
                // states keep it as it is.
                this.position + clip.startMs
            } else {
                this.position
            }
        )
    } ?: this
}
