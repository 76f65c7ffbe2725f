/*
 * Loads live-stream thumbnails for a playback position, taking the highest-resolution live
 * thumbnail source and caching bitmaps by URL. Switching to a different source empties the cache;
 * a cache hit answers the callback at once, while a miss goes through the image loader and is
 * cached only on success.
 */
package com.naver.prismplayer.ui

import android.graphics.Bitmap
import android.util.LruCache
import com.naver.prismplayer.LoadResult
import com.naver.prismplayer.LiveThumbnail
import java.util.concurrent.TimeUnit

/**
 * Loads thumbnails for live media and caches them by URL.
 */
class LiveThumbnailLoader(imageLoader: ImageLoader) : ThumbnailLoaderBase(imageLoader) {

    companion object {
        private const val CACHE_SIZE = 100
    }

    /**
     * Counts entries, since sizeOf is not overridden, so it starts at 100 bitmaps.
     */
    private val cache = LruCache<String, Bitmap>(CACHE_SIZE)
    private var liveThumbnail: LiveThumbnail? = null
        set(value) {
            if (field == value) {
                return
            }

            field = value
            clearCache()
        }

    private fun clearCache() = cache.evictAll()

    override fun loadThumbnail(media: LoadResult,
                               position: Long,
                               callback: (Bitmap?, Exception?) -> Unit) {
        // Update liveThumbnail.
        liveThumbnail = media.stream.liveThumbnails.maxByOrNull { it.resolution }

        // Resolve the thumbnail URL for the position.
        val url = liveThumbnail
                ?.toUri(TimeUnit.MILLISECONDS.toSeconds(position)
                        .toInt())?.toString() ?: ""

        cache[url]?.let {
            callback(it, null)
            return
        }

        // Fetch
        imageLoader.load(url) { bitmap, e ->
            if (e == null) {
                // Grows instead of evicting: at 100 entries the limit becomes 200, so the cache
                // keeps growing while the source stays the same.
                if (cache.size() == cache.maxSize()) {
                    cache.resize(cache.size() + CACHE_SIZE)
                }
                cache.put(url, bitmap)
            }
            callback(bitmap, e)
        }
    }
}
