/*
 * Maps a playback position to one tile of a sprite sheet, fetches that sheet image through the
 * image loader and crops the tile out. Every failure reaches the callback as a null bitmap with an
 * exception.
 */
package com.naver.prismplayer.ui

import android.graphics.Bitmap
import com.naver.prismplayer.LoadResult

/**
 * Loads the tile for a position from the media's sprite sheet.
 */
class VodThumbnailLoader(imageLoader: ImageLoader) : ThumbnailLoaderBase(imageLoader) {

    override fun loadThumbnail(media: LoadResult, position: Long, callback: (Bitmap?, Exception?) -> Unit) {
        val sprite = media.meta.spriteSheet
        if (sprite == null) {
            callback(null, IllegalStateException("no sprite sheet"))
            return
        }
        // tiles run row by row, columnCount x rowCount in each sheet image
        val tilesPerSheet = sprite.columnCount * sprite.rowCount
        // For example, with interval 1000 and 4x4 sheets, position 37500 gives frame 37. That is
        // sheet 37/16 = 2 and tile 37%16 = 5, so column 5%4 = 1 and row 5/4 = 1.
        val frame = (position / sprite.interval).toInt()
        val url = sprite.urls.getOrNull(frame / tilesPerSheet)
        if (url == null) {
            callback(null, IndexOutOfBoundsException("no sheet for $position ms"))
            return
        }
        val tile = frame % tilesPerSheet
        imageLoader.load(url.toString()) { bitmap, e ->
            if (bitmap == null) {
                callback(null, e)
            } else {
                callback(Bitmap.createBitmap(bitmap, (tile % sprite.columnCount) * sprite.tileWidth,
                        (tile / sprite.columnCount) * sprite.tileHeight, sprite.tileWidth, sprite.tileHeight), null)
            }
        }
    }
}
