/*
 * Wraps a live play-info response as a media source whose id is the meta live id or, when that is
 * null, getContentId(), with the play info kept as payload.
 */
package com.naver.prismplayer

import com.naver.prismplayer.api.live.Live
import com.naver.prismplayer.api.live.getContentId
import com.naver.prismplayer.disposables.RegionProvider

class LiveMediaSource(
    val playInfo: Live.PlayInfo,
    title: String? = null,
    description: String? = null,
    coverUrl: String? = null,
    val apiStage: PlayerProperties.ApiStage = PlayerProperties.ApiStage.RELEASE,
    val region: String? = RegionProvider.currentRegion()
) : MediaSource(playInfo.meta.liveId ?: playInfo.meta.getContentId(), payload = playInfo, title = title, description = description, coverUrl = coverUrl) {

    @JvmOverloads
    fun copy(
        playInfo: Live.PlayInfo = this.playInfo,
        title: String? = this.title,
        description: String? = this.description,
        coverUrl: String? = this.coverUrl,
        apiStage: PlayerProperties.ApiStage = this.apiStage,
        region: String? = this.region
    ) = LiveMediaSource(playInfo, title, description, coverUrl, apiStage, region)
}
