package com.naver.prismplayer.scheduler

import android.os.Handler
import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One background thread with a Looper (ExoPlayer sources must be prepared and released on a looper
 * thread) runs the player's background work in order; results are observed on the main thread.
 */
object Schedulers {
    /**
     * Started once, on first use, and never quit. handler and scheduler share its looper, so work
     * from both runs on this one thread.
     */
    private val thread by lazy { HandlerThread("PrismPlayer-worker").apply { start() } }
    private val handler by lazy { Handler(thread.looper) }
    private val scheduler by lazy { AndroidSchedulers.from(thread.looper) }

    @JvmStatic
    fun schedule(block: () -> Unit) {
        // Blocks run on the worker thread in the order they were posted.
        handler.post(block)
    }

    @JvmStatic
    fun subscribeScheduler(): Scheduler = scheduler

    @JvmStatic
    fun observeScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
