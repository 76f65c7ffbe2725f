/*
 * Turns the holder's prepare results into one RxJava Single emission, either a track bundle or an
 * error.
 */
package com.naver.prismplayer.progressive

import com.naver.prismplayer.focus.track.TrackBundle
import io.reactivex.SingleEmitter

internal class EmitterCallback(private val emitter: SingleEmitter<TrackBundle>) : MediaSourceHolder.PrepareCallback {

    override fun onTrackBundleReady(trackBundle: TrackBundle) {
        // A result that arrives after the emitter is disposed is dropped.
        if (emitter.isDisposed) return

        emitter.onSuccess(trackBundle)
    }

    override fun onError(error: Throwable) {
        if (emitter.isDisposed) return

        emitter.onError(error)
    }

}
