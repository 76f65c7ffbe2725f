package com.naver.prismplayer.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Collections

/**
 * ImageLoader on Picasso, which the preview classes use as well. Answers on the main thread.
 */
class PicassoImageLoader(private val picasso: Picasso = Picasso.get()) : ImageLoader {

    // Picasso holds targets weakly, so they stay here until they answer.
    private val targets = Collections.synchronizedSet(HashSet<Target>())

    override fun load(url: String, callback: (Bitmap?, Exception?) -> Unit) {
        // Each call gets its own target, so overlapping loads keep their own callbacks.
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // Dropped here so the set doesn't keep one target per finished load.
                targets.remove(this)
                callback(bitmap, null)
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                targets.remove(this)
                callback(null, e)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
        }
        try {
            // Added before into(), because Picasso may answer at once from its memory cache; added
            // after, the target would stay in the set.
            targets.add(target)
            picasso.load(url).into(target)
        } catch (e: IllegalArgumentException) {
            // Picasso refuses an empty url
            targets.remove(target)
            callback(null, e)
        }
    }
}
