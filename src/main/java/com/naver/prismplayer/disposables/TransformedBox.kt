/*
 * Holds a mutable value behind synchronized accessors and passes it through getter on every read,
 * including the old value getAndSet returns. set stores its value untransformed.
 */
package com.naver.prismplayer.disposables

class TransformedBox<T>(private var value: T,
                 private val getter: (T) -> T = { it }) {

    @Synchronized
    fun get(): T {
        return getter(value)
    }

    @Synchronized
    fun getAndSet(value: T): T {
        val current = getter(this.value)
        this.value = value
        return current
    }

    @Synchronized
    fun set(value: T) {
        this.value = value
    }
}
