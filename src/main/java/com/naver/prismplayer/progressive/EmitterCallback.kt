package com.naver.prismplayer.progressive

import com.naver.prismplayer.focus.track.TrackBundle
import p.a.m0

internal class EmitterCallback(private val emitter: m0<TrackBundle>) : MediaSourceHolder.PrepareCallback {

    override fun onTrackBundleReady(trackBundle: TrackBundle) {
        // The emitter may be disposed by timeout or cancellation before the source answers, so
        // late results are dropped.
        if (emitter.isDisposed) return

        emitter.onSuccess(trackBundle)
    }

    override fun onError(error: Throwable) {
        if (emitter.isDisposed) return

        emitter.onError(error)
    }

}
