/*
 * Maps a playback position to one tile of a sprite sheet image for seek previews. Setting position
 * picks the child whose timeline start it passes, offsets the position from that start, and finds
 * the image and tile for that frame. It fetches the image with Picasso only when its URL changes,
 * and reports the tile rectangle to the listener.
 */
package com.naver.prismplayer.ui.preview

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import com.naver.prismplayer.LoadResult
import com.naver.prismplayer.SpriteSheet
import com.naver.prismplayer.ui.utils.NoSprite
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class SpriteThumbnailPreviewer : ThumbnailPreviewer() {
  private var sprites: List<SpriteSheet>? = null
  private var lastTileIndex = -1
  private var currentTargetUrl: Uri = Uri.EMPTY
  override var intervalMillis: Long = 1000
  override var contentDuration: Long = 0
  override var position = 0L
    set(value) {
      // Example: timeline [0, 60000] and position 90000 pick child 1 and load the tile for 30000
      // ms into it.
      sprites?.run {
        val index = findSpriteIndex(value)
        val timelineList = timelineList
        val startTime = if (index in timelineList.indices) timelineList[index] else 0L
        loadSpriteSheet(value - startTime, this[index])
      }
      field = value
    }
  private val timelineList: List<Long>
    get() = media?.timeline ?: emptyList()

  private fun loadSpriteSheet(positionMs: Long, sprite: SpriteSheet) {
    // index of the sheet image that holds the frame for this position
    val spriteIndex = (positionMs / sprite.interval).toInt() / (sprite.columnCount * sprite.rowCount)
    // Example: a 1000 ms interval on a 5 by 5 grid puts 25 frames on each image, so 30000 ms is
    // frame 30 on image 1; frames past the last image show nothing.
    if (spriteIndex >= sprite.urls.size) return

    val tileIndex = sprite.tileIndexAt(positionMs)
    val spriteUrl = sprite.urls[spriteIndex]
    // A new URL starts a fresh load whose tile shows only once its bitmap arrives; otherwise the
    // current image is reused.
    if (currentTargetUrl != spriteUrl) {
      currentTargetUrl = spriteUrl
      val target = object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
          loaded = true
          eventListener?.onBitmapLoaded(bitmap, true)
          showTileFor(tileIndex, sprite)
        }
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = eventListener?.onError(e) ?: Unit
      }
      // Kept so reset can cancel the request.
      requestTargets.add(target)
      picasso.load(spriteUrl).into(target)
    } else {
      showTileFor(tileIndex, sprite)
    }
  }

  private fun showTileFor(tileIndex: Int, sprite: SpriteSheet) {
    // Tile 7 in 5 columns is row 1, column 2, so top is one tile height and left is two tile
    // widths.
    val top = ((tileIndex / sprite.columnCount).toFloat() * sprite.tileHeight)
    val left = ((tileIndex % sprite.columnCount).toFloat() * sprite.tileWidth)
    val rect = RectF(left, top, left + sprite.tileWidth, top + sprite.tileHeight)
    // The listener hears only tile changes; isInitial is true for the first one after load or
    // reset.
    if (lastTileIndex != tileIndex) {
      eventListener?.onTileRect(rect, lastTileIndex == -1)
    }
    lastTileIndex = tileIndex
  }
  /**
   * Returns the last timeline entry strictly below the position, so a position equal to a child's
   * start maps to the previous child; no children or position 0 gives 0.
   */
  private fun findSpriteIndex(positionMs: Long): Int {
    if (media?.children != null && positionMs > 0) {
      for (i in timelineList.size - 1 downTo 0) {
        if (positionMs > timelineList[i]) {
          return i
        }
      }
    }
    return 0
  }

  // tile index inside the current sheet image
  private fun SpriteSheet.tileIndexAt(positionMs: Long): Int {
    val frameIndex = (positionMs / this.interval).toInt()
    // Frame modulo tiles per image: frame 30 on a 25-tile image is tile 5.
    return frameIndex - (frameIndex / (this.columnCount * this.rowCount)) * (this.columnCount * this.rowCount)
  }

  override fun load(media: LoadResult?) {
    if (media == null) return
    this.media = media
    intervalMillis = media.meta.spriteSheet?.interval ?: 1000L
    contentDuration = media.duration
    // A child without a sheet keeps its place as NoSprite, so indexes follow the timeline.
    sprites = media.children?.map { it.meta.spriteSheet ?: NoSprite() }?.toList()
      ?: listOf(media.meta.spriteSheet ?: NoSprite())

    // Without a sheet that has URLs, setting position loads nothing.
    if (sprites.isNullOrEmpty() || sprites!!.all { it.urls.isEmpty() }) {
      sprites = null
    }
    lastTileIndex = -1
    position = 0L
    currentTargetUrl = Uri.EMPTY
    super.load(media)
  }

  override fun reset() {
    super.reset()
    lastTileIndex = -1
    currentTargetUrl = Uri.EMPTY
  }
}
