/*
 * Tests AsyncPreferenceMap over an InMemoryKeyValueStore, using Schedulers.schedule to hold back
 * and then flush its background work. A task waiting on a latch occupies the scheduler, so the
 * map's first load and write-back stay pending while the test writes. drain queues one more task
 * and waits up to five seconds for it to run.
 */
package com.naver.prismplayer

import com.naver.prismplayer.disposables.InMemoryKeyValueStore
import com.naver.prismplayer.scheduler.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AsyncPreferenceMapTest {

    private fun drain() {
        val done = CountDownLatch(1)
        Schedulers.schedule { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
    }

    private fun base(vararg entries: Pair<String, String>) =
        InMemoryKeyValueStore<String, String>().apply { entries.forEach { (k, v) -> this[k] = v } }

    @Test
    fun writesAreKeptOverTheFirstLoadAndWrittenBackLater() {
        val gate = CountDownLatch(1)
        // Blocks the scheduler until gate opens, so the map's work waits behind it.
        Schedulers.schedule { gate.await(5, TimeUnit.SECONDS) }
        val base = base("a" to "1", "k" to "old")
        val map = AsyncPreferenceMap(base)
        map["k"] = "new"
        map["b"] = "2"
        // The write has not reached the base while the scheduler is held.
        assertNull(base["b"])
        assertEquals("1", map["a"])
        map["a"] = null // a removal is written back as well
        gate.countDown()
        drain()
        assertEquals("new", map["k"])
        // Expected base after the flush: a removed, k overwritten and b added, in that order.
        assertEquals(listOf("k" to "new", "b" to "2"), base.entries())
    }

    @Test
    fun syncKeyWritesBackAtOnceAndIsNotStored() {
        val gate = CountDownLatch(1)
        Schedulers.schedule { gate.await(5, TimeUnit.SECONDS) }
        val base = base()
        val map = AsyncPreferenceMap(base)
        map["a"] = "1"
        // Writing KEY_SYNC is expected to push a=1 to the base at once and leave no KEY_SYNC entry
        // in either store.
        map[AsyncPreferenceMap.KEY_SYNC] = "x"
        assertEquals(listOf("a" to "1"), base.entries())
        assertEquals(listOf("a" to "1"), map.entries())
        map.clear()
        // clear is expected to empty the base as well as the map.
        assertEquals(emptyList<Pair<String, String>>(), base.entries() + map.entries())
        gate.countDown()
        drain()
    }
}
