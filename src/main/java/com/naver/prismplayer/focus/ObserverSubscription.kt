/*
 * A Cancelable over a shared observer list: cancel removes the observer, and a second cancel finds
 * nothing to remove.
 */
package com.naver.prismplayer.focus

import com.naver.prismplayer.disposables.Cancelable

/**
 * Removes [observer] from [list] when cancelled.
 */
class ObserverSubscription(
    private val list: MutableList<Focus.FocusObserver>,
    private val observer: Focus.FocusObserver
) : Cancelable {
    override fun cancel() {
        list.remove(observer)
    }
}
