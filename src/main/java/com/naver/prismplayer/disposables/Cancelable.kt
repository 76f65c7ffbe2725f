package com.naver.prismplayer.disposables

/**
 * A handle to a subscription or an asynchronous job; cancel() stops it.
 */
interface Cancelable {
    fun cancel()
}
