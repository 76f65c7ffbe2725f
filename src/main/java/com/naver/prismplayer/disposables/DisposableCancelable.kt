package com.naver.prismplayer.disposables

import io.reactivex.disposables.Disposable

/**
 * Cancels an Rx subscription by disposing it.
 */
class DisposableCancelable(private val disposable: Disposable) : Cancelable {
    /**
     * In RxJava a second dispose() does nothing.
     */
    override fun cancel() = disposable.dispose()
}
