/*
 * Loads a progressive media source only far enough to read its track groups, then reports them
 * through PrepareCallback. prepare() registers this holder for load events on a handler bound to
 * the calling thread's Looper, so that thread needs one, and then starts the source. The first
 * timeline refresh creates and prepares period 0. onPrepared maps that period's track groups into
 * a TrackBundle. Load errors and an empty bundle both end in onError. release() removes the
 * listener, releases the source and then the period.
 */
package com.naver.prismplayer.progressive

import com.naver.prismplayer.focus.track.TrackBundle
import java.io.IOException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Util

internal class MediaSourceHolder(
        private val progressiveMediaSource: ProgressiveMediaSource,
        private val allocator: DefaultAllocator,
    private val callback: PrepareCallback
) : MediaSourceEventListener, MediaPeriod.Callback {

    /**
     * Set only by the first timeline refresh; it is null before that and again after release().
     */
    private var activePeriod: MediaPeriod? = null

    // Creates and prepares the first period once the source reports its timeline.
    private val caller = object : MediaSource.MediaSourceCaller {

        override fun onSourceInfoRefreshed(
            source: MediaSource,
            timeline: Timeline
        ) {
            // Later refreshes (the real duration after the placeholder) keep the period already made.
            if (activePeriod != null) return
            // Period 0 of the timeline is created at start position 0, with its buffers drawn from
            // the given allocator.
            val mediaPeriod = source.createPeriod(MediaSource.MediaPeriodId(timeline.getUidOfPeriod(0)), allocator, 0)
            // Once the tracks are known, the period calls back onPrepared on this holder.
            mediaPeriod.prepare(this@MediaSourceHolder, 0)
            activePeriod = mediaPeriod
        }

    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Every load error fails the prepare, including one flagged as canceled.
        callback.onError(error)
    }

    fun prepare() {
        progressiveMediaSource.addEventListener(Util.createHandlerForCurrentLooper(), this)
        progressiveMediaSource.prepareSource(caller, null, PlayerId.UNSET)
    }

    override fun onPrepared(mediaPeriod: MediaPeriod) {
        // A mapped bundle with no tracks becomes null, so it is reported as "No Track" and not as
        // a result.
        val trackBundle = mediaPeriod.trackGroups
            .let { TrackBundleMapper.createTrackBundle(it) }
            .takeUnless { it.isEmpty() }

        if (trackBundle != null) {
            callback.onTrackBundleReady(trackBundle)
        } else {
            callback.onError(IllegalStateException("No Track"))
        }
    }

    /**
     * Left empty because the period is never asked to keep loading past preparation.
     */
    override fun onContinueLoadingRequested(source: MediaPeriod) {
        // empty
    }

    fun release() {
        progressiveMediaSource.removeEventListener(this)
        progressiveMediaSource.releaseSource(caller)
        // The period is released only if a timeline refresh created one.
        activePeriod?.let { progressiveMediaSource.releasePeriod(it) }
        activePeriod = null
    }

    interface PrepareCallback {

        fun onTrackBundleReady(trackBundle: TrackBundle)

        fun onError(error: Throwable)

    }

}
