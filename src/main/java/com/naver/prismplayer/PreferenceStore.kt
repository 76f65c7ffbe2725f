package com.naver.prismplayer

import com.naver.prismplayer.disposables.KeyValueStore

/**
 * The player's string preferences, kept in [store] (an AsyncPreferenceMap over persistent storage,
 * for example); putting null removes the key.
 */
class PreferenceStore(private val store: KeyValueStore<String, String>) {
    /**
     * Null when the key is absent.
     */
    fun getString(key: String): String? = store[key]

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) {
        store[key] = value
    }
}
