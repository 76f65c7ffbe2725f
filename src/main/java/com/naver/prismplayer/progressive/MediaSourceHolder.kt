package com.naver.prismplayer.progressive

import com.naver.prismplayer.focus.track.TrackBundle
import java.io.IOException
import n.d.a.c.g5.d1
import n.d.a.c.g5.l0
import n.d.a.c.g5.p0
import n.d.a.c.g5.s0
import n.d.a.c.g5.v0
import n.d.a.c.g5.x0
import n.d.a.c.k5.c0
import n.d.a.c.t4

/**
 * Holds one progressive media source and at most one prepared period, and reports its tracks or a
 * load error through the callback.
 */
internal class MediaSourceHolder(
        private val progressiveMediaSource: d1,
        private val allocator: c0,
    private val callback: PrepareCallback
) : x0, s0.a {

    private var activePeriod: s0? = null

    // Creates and prepares the first period once the source reports its timeline.
    private val caller = object : v0.c {

        override fun v(
            source: v0,
            timeline: t4
        ) {
            // Only the first window of the timeline is used, and the period starts at position 0.
            val mediaPeriod = source.a(v0.b(timeline.s(0)), allocator, 0)
            mediaPeriod.o(this@MediaSourceHolder, 0)
            activePeriod = mediaPeriod
        }

    }

    override fun R(
        windowIndex: Int,
        mediaPeriodId: v0.b?,
        loadEventInfo: l0,
        mediaLoadData: p0,
        error: IOException,
        wasCanceled: Boolean
    ) {
        callback.onError(error)
    }

    fun prepare() {
        // The listener is added before preparing so load errors raised during preparation reach
        // the callback.
        progressiveMediaSource.i(n.d.a.c.l5.x0.A(null), this)
        progressiveMediaSource.r(caller, null)
    }

    override fun q(mediaPeriod: s0) {
        // Having no mappable tracks counts as a failure, so the callback gets exactly one of the
        // two results.
        val trackBundle = mediaPeriod.u()
            .let { TrackBundleMapper.createTrackBundle(it) }
            .takeUnless { it.isEmpty() }

        if (trackBundle != null) {
            callback.onTrackBundleReady(trackBundle)
        } else {
            callback.onError(IllegalStateException("No Track"))
        }
    }

    override fun j(source: s0) {
        // empty
    }

    fun release() {
        // Listeners are detached first so releasing the period cannot report back into a finished
        // callback.
        progressiveMediaSource.j(this)
        progressiveMediaSource.g(caller)
        // The period is returned to the source before it is dropped; it stays null if no timeline
        // ever arrived.
        activePeriod?.let { progressiveMediaSource.q(it) }
        activePeriod = null
    }

    interface PrepareCallback {

        fun onTrackBundleReady(trackBundle: TrackBundle)

        fun onError(error: Throwable)

    }

}
