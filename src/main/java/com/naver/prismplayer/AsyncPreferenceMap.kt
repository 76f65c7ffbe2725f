package com.naver.prismplayer

import com.naver.prismplayer.disposables.InMemoryKeyValueStore
import com.naver.prismplayer.disposables.KeyValueStore
import com.naver.prismplayer.scheduler.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

class AsyncPreferenceMap(private val baseMap: KeyValueStore<String, String>) : KeyValueStore<String, String> {
    private val lock = Any()
    private val cache: InMemoryKeyValueStore<String, String> = InMemoryKeyValueStore()
    private val removed = HashSet<String>()
    private var loaded = AtomicBoolean(false)
    private val syncInProgress = AtomicBoolean(false)

    init {
        Schedulers.schedule { loadFromBase("init") }
    }

    /**
     * Only the first call loads; a call made while that load is copying into the cache waits for
     * it, so nothing is read from or written to the cache before the base is in.
     */
    private fun loadFromBase(reason: String) {
        if (loaded.get()) {
            return
        }
        synchronized(lock) {
            if (!loaded.get()) {
                cache.putAll(baseMap)
                loaded.set(true)
            }
        }
    }

    /**
     * With now = false at most one write-back is queued at a time; the queued run copies the cache,
     * removes the keys set to null since the last run, and then clears the flag.
     */
    private fun scheduleSync(now: Boolean = false) {
        if (now) {
            synchronized(lock) {
                baseMap.putAll(cache)
                removed.forEach { if (cache[it] == null) baseMap[it] = null }
                removed.clear()
                syncInProgress.set(false)
            }
        } else {
            if (syncInProgress.compareAndSet(false, true)) {
                Schedulers.schedule { scheduleSync(true) }
            }
        }
    }

    override fun entries(): List<Pair<String, String>> {
        loadFromBase("entries")
        return synchronized(lock) {
            cache.entries()
        }
    }

    /**
     * Both maps are cleared under the lock, so no reader sees one cleared and the other not.
     */
    override fun clear() {
        synchronized(lock) {
            baseMap.clear()
            cache.clear()
        }
    }

    override fun get(key: String): String? {
        loadFromBase("get")
        return synchronized(lock) {
            cache.get(key)
        }
    }

    override fun set(key: String, value: String?) {
        // This key is never stored; it only triggers an immediate write-back.
        if (key == KEY_SYNC) {
            scheduleSync(now = true)
        } else {
            // The base is loaded first, so the load cannot later copy an old value over this one.
            loadFromBase("set")
            synchronized(lock) {
                cache[key] = value
                if (value == null) removed += key
            }
            // Setting several keys in a row queues a single write-back that carries them all.
            scheduleSync()
        }
    }

    companion object {
        // Setting this key writes the cached values to the base map right away.
        const val KEY_SYNC = "AsyncPreferenceMap.SYNC"
    }
}
