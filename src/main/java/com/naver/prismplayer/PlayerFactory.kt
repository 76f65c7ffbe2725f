/*
 * Builds new PrismPlayer instances and hands out one shared loader that routes each source to the
 * loader for its type.
 */
package com.naver.prismplayer

import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.focus.PrismPlayer
import io.reactivex.Single

/**
 * Creates players and the default loader, which hands each kind of source to its own loader.
 */
object PlayerFactory {
    /**
     * The first matching type wins. A WrappedSource without baseSource, or any other source, gets
     * notSupported, and live and post-processing sources get a new loader on each call.
     */
    private val loader = object : MediaLoader {
        override fun load(source: MediaSource, param: MediaLoader.LoadParam): Single<LoadResult> =
            when (source) {
                is MediaWrapperSource -> source.media.toSingle()
                is LiveMediaSource -> LiveMediaResolver().load(source, param)
                is PostProcessingSource -> PostProcessingLoader().load(source, param)
                is WrappedSource -> source.baseSource?.let { source.baseLoader.load(it, param) }
                    ?: MediaLoader.notSupported()
                else -> MediaLoader.notSupported()
            }
    }

    @JvmStatic
    fun create(): Player = PrismPlayer()

    @JvmStatic
    fun loader(): MediaLoader = loader
}
