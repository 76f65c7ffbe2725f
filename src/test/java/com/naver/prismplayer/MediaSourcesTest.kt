/*
 * Robolectric tests of the media source types and the loaders that resolve them. Each test builds
 * sources directly and checks the ids, titles, payloads and flags derived from their arguments.
 * Loaders run through load(source, param): blockingGet takes a result, and errorOf takes the error
 * of a test subscription.
 */
package com.naver.prismplayer

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.naver.prismplayer.api.audioplatform.AudioCloudParams
import com.naver.prismplayer.api.audioplatform.DrmAudioPlayParams
import com.naver.prismplayer.api.live.Live
import com.naver.prismplayer.download.DownloadMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaSourcesTest {
    private val param = MediaLoader.LoadParam()
    private val media = LoadResult(LoadResult.Meta("v1", "Title"))

    /**
     * single() fails the test unless exactly one error was emitted.
     */
    private fun errorOf(source: MediaSource, loader: MediaLoader) =
        loader.load(source, param).test().errors().single()

    @Test
    fun audioCloudSourceDerivesDrmAndAnalyticsAudioId() {
        // drm follows from passing DrmAudioPlayParams; the analytics audioId "old" is replaced by
        // the source id a1.
        val drm = AudioCloudSource("a1", "pk", DrmAudioPlayParams(), audioAnalyticsParam = AudioAnalyticsParams("old"))
        assertTrue(drm.drm)
        assertEquals("a1", drm.audioAnalyticsParam?.audioId)
        assertFalse(AudioCloudSource("a2", "pk", AudioCloudParams()).drm)
        // Legacy constructor with kbps and a drm flag; it builds no params object.
        @Suppress("DEPRECATION")
        val legacy = AudioCloudSource("a3", "pk", kbps = "128", drm = true)
        assertNull(legacy.audioCloudParams)
        assertEquals("a3", legacy.audioAnalyticsParam?.audioId)
    }

    @Test
    fun liveSourceIsResolvedToItsMedia() {
        // id comes from liveId when set, otherwise from contentId.
        val byLiveId = LiveMediaSource(Live.PlayInfo(Live.Meta(liveId = "L1", contentId = "C1", title = "On air")))
        val byContentId = LiveMediaSource(Live.PlayInfo(Live.Meta(contentId = "C2")), title = "t")
        assertEquals("L1", byLiveId.id)
        assertEquals("C2", byContentId.id)
        // The payload is the very playInfo instance, not a copy.
        assertSame(byContentId.playInfo, byContentId.payload)
        val copy = byContentId.copy(description = "d")
        // copy keeps the id and title and changes only the description.
        assertEquals(listOf("C2", "t", "d"), listOf(copy.id, copy.title, copy.description))

        val loaded = LiveMediaResolver().load(byLiveId, param).blockingGet()
        assertEquals(listOf("L1", "On air"), listOf(loaded.meta.id, loaded.meta.title))
        // LiveMediaResolver rejects any source that is not live with
        // UnsupportedOperationException.
        assertTrue(errorOf(MediaWrapperSource(media), LiveMediaResolver()) is UnsupportedOperationException)
    }

    @Test
    fun mediaWrapperSourceCarriesTheLoadedMedia() {
        val source = MediaWrapperSource(media)
        assertEquals(listOf("media://v1", "Title"), listOf(source.id, source.title))
        assertSame(media, source.payload)
    }

    @Test
    fun postProcessingLoaderHandlesOnlyTheDvaHint() {
        val loader = PostProcessingLoader()
        // The dva hint returns the wrapped media instance itself.
        assertSame(media, loader.load(PostProcessingSource(media, "hint.dva.meta"), param).blockingGet())
        assertTrue(errorOf(PostProcessingSource(media, "other"), loader) is UnsupportedOperationException)
        // A source of another type fails with this exact message.
        assertEquals("Source isn't PostProcessingSource", errorOf(MediaWrapperSource(media), loader).message)
    }

    @Test
    fun wrappedSourceTakesUrlAndTitleFromTheMediaItem() {
        val item = MediaItem.Builder().setMediaId("m1").setUri(Uri.parse("file:///d/m1.mp4")).build()
        val meta = DownloadMeta("Saved")
        val downloaded = WrappedSource(item, meta)
        // url comes from the item's uri and title from the download meta.
        assertEquals(listOf("m1", "file:///d/m1.mp4", "Saved"), listOf(downloaded.id, downloaded.url, downloaded.title))
        assertSame(meta, downloaded.downloadMeta)
        val bare = WrappedSource(MediaItem.Builder().setMediaId("m2").build())
        // Without a uri the url falls back to the media id.
        assertEquals("m2", bare.url)
        assertNull(bare.downloadMeta)
    }
}
