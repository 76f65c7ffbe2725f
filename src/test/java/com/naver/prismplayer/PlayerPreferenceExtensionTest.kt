/*
 * Tests PreferenceStore extension properties over an in-memory store. gpop is a plain string under
 * key gpop, and null clears it. playTime is a PctModelWrapper stored as JSON under key playTime;
 * stored text that is not a valid wrapper reads back as null.
 */
package com.naver.prismplayer

import com.naver.prismplayer.analytics.pcpt.model.PctModelWrapper
import com.naver.prismplayer.analytics.pcpt.model.PlayTime
import com.naver.prismplayer.disposables.InMemoryKeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlayerPreferenceExtensionTest {
    private val store = PreferenceStore(InMemoryKeyValueStore())

    @Test
    fun gpopIsStoredUnderItsKey() {
        store.gpop = "g1"
        assertEquals("g1", store.getString("gpop"))
        store.gpop = null
        assertNull(store.gpop)
    }

    @Test
    fun playTimeRoundTripsThroughJsonAsPlayTime() {
        val wrapper = PctModelWrapper("https://pct/x", PlayTime(listOf("a")), isPt = true)
        store.playTime = wrapper
        assertEquals(wrapper, store.playTime)
        // This wrapper, with another url, data and isPt false, is expected to leave the stored one
        // unchanged.
        store.playTime = PctModelWrapper("https://other", PlayTime(listOf("b")), isPt = false)
        assertEquals(wrapper, store.playTime)
        store.playTime = null
        // Assigning null removes the key instead of storing a null text.
        assertNull(store.getString("playTime"))
    }

    @Test
    fun invalidStoredPlayTimeReadsAsNull() {
        // Empty fullUrl, empty infos, missing data and non-JSON text each read as null.
        listOf(
            """{"fullUrl":"","data":{"infos":["a"]},"isPt":true}""",
            """{"fullUrl":"u","data":{"infos":[]},"isPt":true}""",
            """{"fullUrl":"u","isPt":true}""",
            "not json"
        ).forEach {
            store.putString("playTime", it)
            assertNull(it, store.playTime)
        }
    }
}
