/*
 * A KeyValueStore backed by a LinkedHashMap: entries() lists pairs in first-insertion order, and
 * setting null removes the key, so no null value is ever stored.
 */
package com.naver.prismplayer.disposables

class InMemoryKeyValueStore<K, V> : KeyValueStore<K, V> {
    private val map = LinkedHashMap<K, V>()

    override fun entries(): List<Pair<K, V>> = map.map { it.key to it.value }

    override fun clear() = map.clear()

    override fun get(key: K): V? = map[key]

    override fun set(key: K, value: V?) {
        if (value == null) map.remove(key) else map[key] = value
    }
}
