/*
 * Wraps another Analytics. Each callback first rewrites its snippets through a chain of
 * interceptor functions, then calls the same callback on the base with the other arguments
 * unchanged.
 */
package com.naver.prismplayer.analytics

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Forwards every event to [baseAnalytics] after passing its snippets through the interceptors, in
 * the order they were added.
 */
open class EventAnalytics(private val baseAnalytics: Analytics) : Analytics {
    /**
     * Copy-on-write, so adding or removing an interceptor during an event leaves the fold in
     * progress on its snapshot.
     */
    private val interceptors = CopyOnWriteArrayList<(EventSnippet) -> EventSnippet>()

    fun addInterceptors(vararg interceptors: (EventSnippet) -> EventSnippet) {
        this.interceptors.addAll(interceptors)
    }

    fun removeInterceptor(interceptor: (EventSnippet) -> EventSnippet) {
        // Removes only the first equal entry, so pass the same function object that was added.
        interceptors.remove(interceptor)
    }

    /**
     * With interceptors a then b added, the base gets b(a(snippet)); with none, it gets the
     * snippet itself.
     */
    private fun intercept(snippet: EventSnippet): EventSnippet =
        interceptors.fold(snippet) { s, interceptor -> interceptor(s) }

    override fun onClippingLoaded(eventSnippet: EventSnippet, realDurationMs: Long) =
        baseAnalytics.onClippingLoaded(intercept(eventSnippet), realDurationMs)

    override fun onReset(eventSnippet: EventSnippet) = baseAnalytics.onReset(intercept(eventSnippet))

    /**
     * Each snippet goes through the chain on its own, so the interceptors run twice for this
     * event.
     */
    override fun onTimelineChanged(oldEventSnippet: EventSnippet, newEventSnippet: EventSnippet) =
        baseAnalytics.onTimelineChanged(intercept(oldEventSnippet), intercept(newEventSnippet))

    override fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long) =
        baseAnalytics.onSeekStarted(intercept(eventSnippet), targetPosition)

    override fun onSeekStarted(eventSnippet: EventSnippet, targetPosition: Long, currentPosition: Long) =
        baseAnalytics.onSeekStarted(intercept(eventSnippet), targetPosition, currentPosition)

    override fun onSeekFinished(eventSnippet: EventSnippet, position: Long) =
        baseAnalytics.onSeekFinished(intercept(eventSnippet), position)
}
