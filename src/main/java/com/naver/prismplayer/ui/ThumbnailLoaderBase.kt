package com.naver.prismplayer.ui

import android.graphics.Bitmap
import com.naver.prismplayer.LoadResult

/**
 * Loads the seek-preview thumbnail of a media for a position in ms.
 */
abstract class ThumbnailLoaderBase(protected val imageLoader: ImageLoader) {
    /**
     * Implementations answer through callback: a null bitmap and an error on failure.
     */
    abstract fun loadThumbnail(media: LoadResult, position: Long, callback: (Bitmap?, Exception?) -> Unit)
}
