/*
 * Robolectric tests of PreLoader, DownloadSource and PreloadCacheEvictor against a SimpleCache in
 * a temporary directory, fed by a local TestHttpServer. Each test creates its cache through
 * cache(), which also stores it in the field, so factory() and paths() use that same instance.
 * release() frees it and the shared database after each test. The tests check the key a submitted
 * file is cached under, which HLS segments are fetched, the order a paused one-worker pool runs
 * its tasks in, and the order the evictor removes spans in.
 */
package app.cache

import android.net.Uri
import app.cache.DownloadTask.TaskResult
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.CacheSpan
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreLoaderTest {
    /**
     * Set by cache(); a test must call cache() before factory() or paths(), since reading the
     * lateinit earlier throws.
     */
    private lateinit var cache: SimpleCache
    private val database = StandaloneDatabaseProvider(RuntimeEnvironment.getApplication())

    /**
     * A fresh temporary directory per call keeps cached spans from one test out of another.
     */
    private fun cache(evictor: CacheEvictor) =
        SimpleCache(Files.createTempDirectory("cache").toFile(), evictor, database).also { cache = it }

    /**
     * Reads go through the test cache with plain HTTP upstream, so downloads land where paths()
     * looks.
     */
    private fun factory() = CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())

    /**
     * Keys carry the media id as a query, as in the key checked below; keeping only the path lets
     * assertions compare file paths.
     */
    private fun paths() = cache.keys.map { Uri.parse(it).path }.toSet()

    @After
    fun release() {
        cache.release()
        database.close()
    }

    @Test
    fun submittedFileIsCachedUnderItsMediaKey() {
        val wav = TestHttpServer.wav()
        // A limit of 1 shl 20 = 1048576 bytes is far above the test files, so nothing is evicted
        // here.
        cache(PreloadCacheEvictor(1 shl 20))
        TestHttpServer(mapOf("/v/a.wav" to wav)).use { server ->
            val loader = PreLoader()
            val source = DownloadSource("m1", Uri.parse(server.url("/v/a.wav")), 0, 0, factory())
            val result = loader.submitSource(source)!!.get(10, TimeUnit.SECONDS)
            assertEquals(wav.size.toLong(), (result as TaskResult.SuccessResult).cachedBytes)
            // Expected key: the path plus a cache_content_id query holding the media id m1.
            assertEquals(wav.size.toLong(), cache.getCachedBytes("/v/a.wav?cache_content_id=m1", 0, C.LENGTH_UNSET.toLong()))
            // The same media id with an .mpd url is expected to yield no task.
            assertNull(loader.submitSource(source.copy(uri = Uri.parse(server.url("/v/a.mpd")))))
        }
    }

    @Test
    fun hlsSourceCachesThePlaylistAndTheSegmentsOfItsWindow() {
        // Three 1-second segments, s0.ts to s2.ts, in a finished playlist.
        val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n" +
            (0..2).joinToString("") { "#EXTINF:1.0,\ns$it.ts\n" } + "#EXT-X-ENDLIST\n"
        val files = mapOf("/h/index.m3u8" to playlist.toByteArray()) + (0..2).associate { "/h/s$it.ts" to ByteArray(100) }
        cache(PreloadCacheEvictor(1 shl 20))
        TestHttpServer(files).use { server ->
            val source = DownloadSource("h", Uri.parse(server.url("/h/index.m3u8")), 1000, 1000, factory())
            assertTrue(PreLoader().submitSource(source)!!.get(10, TimeUnit.SECONDS) is TaskResult.SuccessResult)
            // Only s1.ts is expected beside the playlist, so s0 and s2 fall outside the window
            // this source asks for.
            assertEquals(setOf("/h/index.m3u8", "/h/s1.ts"), paths())
        }
    }

    @Test
    fun pausedPoolHoldsItsTasksThenRunsTheNewestFirst() {
        cache(PreloadCacheEvictor(1 shl 20))
        val files = listOf("a", "b", "c", "d").associate { "/$it.wav" to TestHttpServer.wav() }
        TestHttpServer(files).use { server ->
            val loader = PreLoader(1)
            // Paused before submitting, so all four tasks queue.
            loader.pause()
            val futures = listOf("a", "b", "c", "d").mapIndexed { i, id ->
                loader.submitSource(DownloadSource(id, Uri.parse(server.url("/$id.wav")), 0, 0, factory(), i.toLong()))!!
            }
            // 300 ms gives a running pool time to send requests, so an empty list shows the pause
            // holds them.
            Thread.sleep(300)
            assertTrue(server.requests.isEmpty())
            // Tasks are found and cancelled by media id; c is dropped before it starts.
            assertTrue(loader.hasTask("c") && loader.cancelTask("c") && !loader.hasTask("c"))
            loader.resume()
            // runCatching keeps the cancelled task's future from ending the test.
            futures.forEach { runCatching { it.get(10, TimeUnit.SECONDS) } }
            // Expected order: a, then the newest remaining task d, then b; c is never requested.
            assertEquals(listOf("/a.wav", "/d.wav", "/b.wav"), server.requests)
        }
    }

    @Test
    fun evictorTrimsMediaOverTheirQuotaFirstThenTheLeastRecentSpans() {
        // 3000 is the total the cache ends at below; 1000 is the per-media quota the comments
        // refer to.
        cache(PreloadCacheEvictor(3000, 1000))
        fun put(path: String, id: String, size: Int) {
            // The pause gives each span a later timestamp, so least-recent order is well defined.
            Thread.sleep(5)
            val spec = DataSpec.Builder().setUri(path).setKey(CacheKeyHelper.getCacheKey(Uri.parse(path), id)).build()
            CacheWriter(CacheDataSource(cache, ByteArrayDataSource(ByteArray(size))), spec, null, null).cache()
        }
        put("/b/index.m3u8", "B", 100)
        put("/b/0.ts", "B", 800)
        put("/a/index.m3u8", "A", 100)
        put("/a/0.ts", "A", 1000)
        // Total becomes 100+800+100+1000+1500 = 3500, 500 over the limit; dropping /a/0.ts (1000)
        // leaves 2500.
        put("/b/1.ts", "B", 1500)
        // A is over its quota, so its segment goes although B's first segment is older.
        assertEquals(setOf("/b/index.m3u8", "/b/0.ts", "/a/index.m3u8", "/b/1.ts"), paths())
        // Total 5000; dropping /b/0.ts and /b/1.ts (2300) leaves 100+100+2500 = 2700.
        put("/c/0.ts", "C", 2500)
        assertEquals(setOf("/b/index.m3u8", "/a/index.m3u8", "/c/0.ts"), paths())
        // The second pass takes B's manifest, left alone in its media, before the newer one of A.
        put("/d/0.ts", "D", 2900)
        assertEquals(setOf("/a/index.m3u8", "/d/0.ts"), paths())
        assertEquals(3000, cache.cacheSpace)
        // the extension follows the last dot of the file name
        assertTrue(CacheSpan("/e/index.720p.m3u8", 100, 10).isManifest())
    }
}
