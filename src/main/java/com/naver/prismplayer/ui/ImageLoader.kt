package com.naver.prismplayer.ui

import android.graphics.Bitmap

/**
 * Loads the image at url; the callback gets the bitmap, or null and the error.
 */
fun interface ImageLoader {
    /**
     * A null bitmap means failure; VodThumbnailLoader passes the exception on.
     */
    fun load(url: String, callback: (Bitmap?, Exception?) -> Unit)
}
