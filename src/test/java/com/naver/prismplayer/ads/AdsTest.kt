/*
 * Robolectric tests of the ad helpers: the default ad settings read from the PrismPlayer
 * configuration, the callbacks of AdUiStateHolder's subscription, DisplayContainerTarget's
 * container swap, and the stream meta read from a PlaybackEvent's extras.
 */
package com.naver.prismplayer.ads

import android.widget.FrameLayout
import com.naver.prismplayer.focus.PrismPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Test
    fun defaultAdSettingsUseThePlayerUserAgent() {
        // Set first because DEFAULT_AD_SETTINGS takes its user agent from this configuration; the
        // expected timeout is 15000 ms.
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication(), "UA/1")
        assertEquals(listOf<Any>("UA/1", 15000L, "APPLICATION_ID"),
            listOf(DEFAULT_AD_SETTINGS.userAgent, DEFAULT_AD_SETTINGS.apiTimeoutMillis, DEFAULT_AD_SETTINGS.applicationId))
    }

    @Test
    fun adUiStateHolderSendsCurrentAndEveryAssignedValue() {
        val holder = AdUiStateHolder()
        val seen = arrayListOf<Any>()
        holder.disableUi = true
        // Subscribing replays the current values: disableUi true, then the empty element array as
        // size 0.
        holder.subscribe(disableUi = { seen += it }, adUiElement = { seen += it.size })
        // Assigning the same value again is still delivered, so equal values are not skipped.
        holder.disableUi = true
        holder.adUiElements = arrayOf(object : AdUiElement {})
        // After clear the false assignment reaches no callback, so seen ends with four entries.
        holder.clear()
        holder.disableUi = false
        assertEquals(listOf<Any>(true, 0, true, 1), seen)
    }

    @Test
    fun displayContainerChangeReplacesTheContainers() {
        val calls = arrayListOf<Any?>()
        val target = object : DisplayContainerTarget {
            override fun removeAllAdContainers() { calls += "removeAll" }
            override fun addAdContainer(displayContainer: DisplayContainer) { calls += displayContainer }
        }
        val container = DisplayContainer(FrameLayout(RuntimeEnvironment.getApplication()))
        // A new container removes all and then adds it; null only removes.
        target.onDisplayContainerChanged(container)
        target.onDisplayContainerChanged(null)
        assertEquals(listOf("removeAll", container, "removeAll"), calls)
    }

    @Test
    fun streamMetaIsReadFromTheEventExtras() {
        val info = StreamMetaInfo(StreamMetaType.AD, "ch1", "ev1")
        val event = PlaybackEvent(mapOf(EXTRA_STREAM_META_INFO to info))
        assertEquals(listOf<Any?>(StreamMetaType.AD, "ch1", "ev1"), listOf(event.streamMetaType, event.channel, event.currentEvent))
        // An extra of the wrong type reads as null rather than throwing.
        assertNull(PlaybackEvent(mapOf(EXTRA_STREAM_META_INFO to "x")).streamMetaInfo)
    }
}
