/*
 * Single-method interface that turns a source value into a key.
 */
package com.player.media.upstream

fun interface KeyGenerator<T, K> {
    fun generateKey(source: T): K
}
