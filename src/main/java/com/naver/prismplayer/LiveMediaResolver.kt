package com.naver.prismplayer

import com.naver.prismplayer.api.live.mediaOf
import p.a.k0

class LiveMediaResolver : MediaLoader {
    /**
     * Only LiveMediaSource is handled; any other source gets the not-supported result.
     */
    override fun load(source: MediaSource, param: MediaLoader.LoadParam): k0<LoadResult> =
        when (source) {
            is LiveMediaSource -> source.run { playInfo.mediaOf(apiStage = apiStage).toSingle() }
            else -> MediaLoader.notSupported()
        }
}
