package com.naver.prismplayer.api.live

import com.naver.prismplayer.LoadResult
import com.naver.prismplayer.PlayerProperties
import com.naver.prismplayer.LiveThumbnail

/**
 * Play information of a live broadcast.
 */
class Live {
    /**
     * mediaOf passes liveThumbnails into LoadResult.Stream.
     */
    class PlayInfo(
        val meta: Meta,
        val liveThumbnails: List<LiveThumbnail> = emptyList()
    )

    /**
     * mediaOf takes liveId, then contentId, then "" as the media id.
     */
    class Meta(
        val liveId: String? = null,
        val contentId: String? = null,
        val title: String? = null
    )
}

/**
 * The content id, or "" when the meta has none.
 */
fun Live.Meta.getContentId(): String = contentId ?: ""

/**
 * The playable media of this live; [apiStage] is the API environment it was requested from.
 */
@Suppress("UNUSED_PARAMETER")
fun Live.PlayInfo.mediaOf(apiStage: PlayerProperties.ApiStage = PlayerProperties.ApiStage.RELEASE): LoadResult =
    LoadResult(
        meta = LoadResult.Meta(id = meta.liveId ?: meta.getContentId(), title = meta.title),
        stream = LoadResult.Stream(liveThumbnails = liveThumbnails)
    )
