/*
 * Loads only LiveMediaSource inputs, turning their play info into a result for the source's API
 * stage; any other source gets notSupported().
 */
package com.naver.prismplayer

import com.naver.prismplayer.api.live.mediaOf
import io.reactivex.Single

class LiveMediaResolver : MediaLoader {
    override fun load(source: MediaSource, param: MediaLoader.LoadParam): Single<LoadResult> =
        when (source) {
            is LiveMediaSource -> source.run { playInfo.mediaOf(apiStage = apiStage).toSingle() }
            else -> MediaLoader.notSupported()
        }
}
