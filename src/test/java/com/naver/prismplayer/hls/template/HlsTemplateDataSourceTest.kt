/*
 * Builds an HlsTemplateDataSource.Factory whose keys come from the URI path only, so host and
 * query don't change the key. Data sources from it serve a known template from memory with HLS
 * headers and send every other URI to the upstream byte source. Lookups are cached per key across
 * data sources, while misses are looked up again. A last test checks the HTTP factory's user agent
 * against a local server.
 */
package com.naver.prismplayer.hls.template

import android.net.Uri
import app.cache.TestHttpServer
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.naver.prismplayer.ManifestResource
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.focus.PrismPlayer
import com.player.media.upstream.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class HlsTemplateDataSourceTest {
    private val manifest = "#EXTM3U\n#EXT-X-ENDLIST\n"
    private val lookups = mutableListOf<String>()
    /**
     * The lookup logs every key it is asked for. Only /live/a.m3u8 yields the template; any other
     * key gets null and is read from the upstream bytes.
     */
    private val factory = HlsTemplateDataSource.Factory(
        { ByteArrayDataSource("upstream".toByteArray()) },
        ManifestResource { key -> lookups.add(key); manifest.takeIf { key == "/live/a.m3u8" } },
        KeyGenerator { uri: Uri -> uri.path!! },
        trace = true
    )

    /**
     * Opens the source, reads every byte and takes the headers while it is still open. The finally
     * block closes it even when the read fails.
     */
    private fun DataSource.read(uri: String): Pair<String, Map<String, List<String>>> {
        open(DataSpec(Uri.parse(uri)))
        try {
            return DataSourceUtil.readToEnd(this).decodeToString() to responseHeaders
        } finally {
            close()
        }
    }

    @Test
    fun templateManifestIsServedFromMemoryAndEverythingElseFromUpstream() {
        val source = factory.createDataSource()
        val (body, headers) = source.read("https://cdn.test/live/a.m3u8?token=1")
        assertEquals(manifest, body)
        // The manifest is ASCII, so its character count equals its byte length.
        assertEquals(listOf("${manifest.length}"), headers["content-length"])
        assertEquals(listOf("application/x-mpegURL"), headers["Content-Type"])
        // Reads served from upstream carry no response headers here.
        assertEquals("upstream" to emptyMap<String, List<String>>(), source.read("https://cdn.test/live/0.ts"))
    }

    @Test
    fun templatesAreLookedUpOncePerKeyAndMissesRetriedWithTheTraceClosed() {
        factory.createDataSource().read("https://cdn.test/live/a.m3u8")
        assertEquals("upstream", factory.createDataSource().read("https://cdn.test/live/b.m3u8").first)
        // Another host with the same path gives the same key, which is answered without a new
        // lookup.
        factory.createDataSource().read("https://other.test/live/a.m3u8?t=2")
        factory.createDataSource().read("https://cdn.test/live/b.m3u8")
        // The hit for a is looked up once, and the miss for b is looked up both times.
        assertEquals(listOf("/live/a.m3u8", "/live/b.m3u8", "/live/b.m3u8"), lookups)
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
        // No trace section is left open, and three finished sections with this name match the
        // three lookups.
        assertEquals(3, ShadowTrace.getPreviousSections().count { it == "HLS Template " })
    }

    @Test
    fun httpFactorySendsTheConfiguredUserAgent() {
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication())
        TestHttpServer(mapOf("/a.m3u8" to manifest.toByteArray())).use { server ->
            assertEquals(manifest, createHttpDataSourceFactory().createDataSource().read(server.url("/a.m3u8")).first)
            assertEquals(Player.config().userAgent(), server.userAgent)
        }
    }
}
