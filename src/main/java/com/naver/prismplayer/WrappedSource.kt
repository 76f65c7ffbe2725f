/*
 * Adapts an ExoPlayer MediaItem into a MediaSource, using the media id when no local URI exists
 * and preferring download metadata for context and title.
 */
package com.naver.prismplayer

import com.google.android.exoplayer2.MediaItem
import com.naver.prismplayer.download.DownloadMeta
import com.naver.prismplayer.focus.Player

class WrappedSource(
        mediaItem: MediaItem,
        downloadMeta: DownloadMeta? = null,
        val baseSource: MediaSource? = null,
        val baseLoader: MediaLoader = Player.factory().loader()
) : MediaSource(
        id = mediaItem.mediaId,
        url = mediaItem.localConfiguration?.uri?.toString() ?: mediaItem.mediaId,
        context = downloadMeta ?: mediaItem.mediaId,
        title = downloadMeta?.title ?: mediaItem.mediaMetadata.title?.toString()) {
    /**
     * This is null unless a DownloadMeta was passed in, since otherwise the context holds the
     * media id.
     */
    val downloadMeta: DownloadMeta?
        get() = context as? DownloadMeta
}
