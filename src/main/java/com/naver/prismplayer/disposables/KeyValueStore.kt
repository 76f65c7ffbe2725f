package com.naver.prismplayer.disposables

/**
 * A key/value store; setting null removes the key.
 */
interface KeyValueStore<K, V> {
    fun entries(): List<Pair<K, V>>

    fun clear()

    operator fun get(key: K): V?

    operator fun set(key: K, value: V?)

    /**
     * Copies every entry of [other] into this store; keys only this store holds stay.
     */
    fun putAll(other: KeyValueStore<K, V>) {
        // Each entry goes through set, so an override of set also governs putAll.
        other.entries().forEach { (key, value) -> set(key, value) }
    }
}
