/*
 * Callback interface for player analytics events, each carrying an EventSnippet of the player's
 * state.
 */
package com.naver.prismplayer.analytics

/**
 * Receives the player's analytics events; each callback does nothing unless overridden.
 */
interface Analytics {
    fun onClippingLoaded(eventSnippet: EventSnippet, realDurationMs: Long) {}

    fun onReset(eventSnippet: EventSnippet) {}

    fun onTimelineChanged(oldEventSnippet: EventSnippet, newEventSnippet: EventSnippet) {}

    fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long) {}

    /**
     * A separate overload whose default does not forward to the two-argument one, so override each
     * one that is used.
     */
    fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long, currentPosition: Long) {}

    fun onSeekFinished(eventSnippet: EventSnippet, position: Long) {}
}
