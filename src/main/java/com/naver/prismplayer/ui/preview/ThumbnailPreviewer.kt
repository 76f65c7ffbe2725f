/*
 * Base for preview players: it keeps the media, the listener and pending Picasso targets. load
 * starts a main-thread Rx timer that, while loaded and playing, steps position forward by 200 ms
 * of content up to contentDuration and calls onFinished once it is reached. Subclasses draw
 * through the position setter; reset stops the timer, cancels requests and drops the listener.
 */
package com.naver.prismplayer.ui.preview

import android.graphics.Bitmap
import android.graphics.RectF
import com.naver.prismplayer.LoadResult
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

abstract class ThumbnailPreviewer {

    interface ThumbnailListener {
        fun onBitmapLoaded(bitmap: Bitmap?, isSprite: Boolean)
        fun onTileRect(rectF: RectF, isInitial: Boolean)
        fun onError(e: Exception?)
        fun onFinished()
    }

    var media: LoadResult? = null

    protected val picasso: Picasso = Picasso.get()
    protected var requestTargets = CopyOnWriteArrayList<Target>()
    private val disposable = CompositeDisposable()
    var eventListener: ThumbnailListener? = null

    /**
     * Set by the subclass when a bitmap arrives; the timer doesn't advance position before that.
     */
    var loaded = false
    var isPlaying = false
        private set

    fun play() {
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    open fun reset() {
        // clear stops the timer but, unlike dispose, lets a later load add a new one.
        disposable.clear()
        eventListener = null
        isPlaying = false

        for (target in requestTargets) {
            Picasso.get().cancelRequest(target)
        }
        requestTargets.clear()
    }

    abstract var intervalMillis: Long

    abstract var contentDuration: Long
    abstract var position: Long

    private val speedFactor: Double
        get() = intervalMillis / 1000.0

    open fun load(media: LoadResult?) {
        // Drops any earlier timer so repeated loads don't stack ticks.
        disposable.clear()
        // Each tick advances position by 200 ms of content, so the tick period shrinks as the
        // sprite interval grows; a 500 ms interval ticks every 400 ms.
        disposable.add(Observable.interval((POSITION_INTERVAL / this.speedFactor).toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(Consumer {
            if (loaded && isPlaying) {
                // Capped so the last tick lands exactly on contentDuration, which the equality
                // check needs.
                position = (position + POSITION_INTERVAL).coerceAtMost(contentDuration)
                if (position == contentDuration) {
                    eventListener?.onFinished()
                }
            }
        }))
    }

    companion object Constants {
        internal const val DEFAULT_POSITION_INTERVAL = 1000L
        private const val POSITION_INTERVAL = 200L
    }
}
