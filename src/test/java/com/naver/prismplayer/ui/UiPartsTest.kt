/*
 * Covers combining UiProperty values, the live thumbnail loader, the playback themes' resources
 * and the reference-counted Surface shared per SurfaceTexture.
 */
package com.naver.prismplayer.ui

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import com.naver.prismplayer.LoadResult
import com.naver.prismplayer.LiveThumbnail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiPartsTest {
    /**
     * Every fake image load answers with this 40x20 bitmap.
     */
    private val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)

    @Test
    fun combineSubscribeSendsBothCurrentValues() {
        val count = UiProperty.create(1)
        val name = UiProperty.create("a")
        val pairs = mutableListOf<Pair<Int, String>>()
        // Subscribing is expected to emit the current pair twice, then one pair for each change of
        // either property.
        count.combineSubscribe(name) { pairs += it }
        name.value = "b"
        count.value = 2
        assertEquals(listOf(1 to "a", 1 to "a", 1 to "b", 2 to "b"), pairs)

        val lists = mutableListOf<List<Any?>>()
        // The top-level form passes the values as a list, in argument order.
        combineSubscribe(name, count) { lists += it }
        count.value = 3
        assertEquals(listOf("b", 3), lists.last())
    }

    @Test
    fun liveLoaderTakesTheHighestResolutionAndCachesByUrl() {
        val urls = mutableListOf<String>()
        // The fake ImageLoader records each URL and answers at once with the bitmap.
        val loader = create(ImageLoader { url, callback -> urls += url; callback(bitmap, null) }, isLive = true)
        val media = LoadResult(LoadResult.Meta("live"), LoadResult.Stream(listOf(
                LiveThumbnail(360, "https://t/360/{time}.jpg"), LiveThumbnail(720, "https://t/720/{time}.jpg"))))
        val answers = mutableListOf<Bitmap?>()
        // Of the two live thumbnails, the 720 one is used. {time} becomes whole seconds: 65_000 ms
        // gives 65, and so does 65_900 ms.
        loader.loadThumbnail(media, 65_000) { b, _ -> answers += b }
        loader.loadThumbnail(media, 65_900) { b, _ -> answers += b }
        // Both calls map to the same URL, so the second is answered without another load, yet both
        // callbacks get the bitmap.
        assertEquals(listOf("https://t/720/65.jpg"), urls)
        assertEquals(listOf(bitmap, bitmap), answers)

        // a stream without live thumbnails asks for the empty url
        loader.loadThumbnail(LoadResult(LoadResult.Meta("none")), 0) { _, _ -> }
        assertEquals("", urls.last())
    }

    @Test
    fun themesNameDistinctResources() {
        val context = RuntimeEnvironment.getApplication()
        // Colors resolved through the context must differ between CONTENT and AD, and between AD
        // and OUT_STREAM_AD.
        assertNotEquals(context.getColor(PlaybackTheme.CONTENT.primaryColor), context.getColor(PlaybackTheme.AD.primaryColor))
        assertNotEquals(context.getColor(PlaybackTheme.AD.primaryColor), context.getColor(PlaybackTheme.OUT_STREAM_AD.primaryColor))
        PlaybackTheme.values().forEach {
            // Both seek bar drawables of every theme must resolve.
            assertNotNull(context.getDrawable(it.seekBarProgressDrawableId))
            assertNotNull(context.getDrawable(it.seekBarThumbDrawableId))
        }
    }

    @Test
    fun sharedSurfaceIsReleasedByTheLastOwner() {
        val texture = SurfaceTexture(0)
        // sharedSurface gives the same Surface each time for the same texture.
        val surface = texture.sharedSurface!!
        assertSame(surface, texture.sharedSurface)
        // incrementRefCount returns the surface itself.
        assertSame(surface, surface.incrementRefCount("a"))
        surface.incrementRefCount("b")
        surface.decrementRefCount("a")
        // While one owner is left the surface stays valid, and the last decrement releases it.
        assertTrue(surface.isValid)
        surface.decrementRefCount("b")
        assertFalse(surface.isValid)
    }
}
