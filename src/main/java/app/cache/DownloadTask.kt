package app.cache

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.UriUtil
import com.google.android.exoplayer2.util.Util
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask

/**
 * Preloads one [DownloadSource] into the cache of its CacheDataSource.Factory, under keys made by
 * [CacheKeyHelper.getCacheKey] so the evictor can group the spans by media id.
 *
 * For a progressive file, position and duration are the byte range to cache (a duration of 0 or
 * less caches to the end). For HLS they are the time window in milliseconds: the playlists and the
 * segments that overlap it are cached, the segments in parallel on the shared segment executor.
 * Tasks order like their sources, newest first.
 */
class DownloadTask private constructor(
    private val worker: Worker
) : FutureTask<DownloadTask.TaskResult>(worker), Comparable<DownloadTask> {

    val id: String get() = worker.source.id

    override fun compareTo(other: DownloadTask): Int = worker.source.compareTo(other.worker.source)

    /**
     * The writers are cancelled first so that running CacheWriters stop copying. FutureTask.cancel
     * alone at most interrupts the thread.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        worker.writers.forEach { it.cancel() }
        return super.cancel(mayInterruptIfRunning)
    }

    sealed class TaskResult {
        class SuccessResult(val cachedBytes: Long) : TaskResult()
        object CancelledResult : TaskResult()
        class FailedResult(val cause: Throwable) : TaskResult()
    }

    private class Worker(val source: DownloadSource, private val hls: Boolean) : Callable<TaskResult> {
        /**
         * Writers are added and removed on segment threads while cancel may iterate the list from
         * another thread.
         */
        val writers = CopyOnWriteArrayList<CacheWriter>()

        /**
         * Failures are never thrown out of call; toTaskResult turns them into a result.
         */
        override fun call(): TaskResult = try {
            TaskResult.SuccessResult(if (hls) cacheHls() else cacheRange(source.uri, source.position, source.duration))
        } catch (t: Throwable) {
            t.toTaskResult()
        }

        /**
         * A length of 0 or less becomes LENGTH_UNSET, which reads to the end. The key groups spans
         * by source id.
         */
        private fun spec(uri: Uri, position: Long = 0, length: Long = C.LENGTH_UNSET.toLong()) =
            DataSpec.Builder()
                .setUri(uri)
                .setPosition(position)
                .setLength(if (length > 0) length else C.LENGTH_UNSET.toLong())
                .setKey(CacheKeyHelper.getCacheKey(uri, source.id))
                .build()

        private fun cacheRange(uri: Uri, position: Long, length: Long): Long {
            var cached = 0L
            // The listener's bytesCached is a running total, so its last value is the total for
            // this range.
            val writer = CacheWriter(source.cacheDataSourceFactory.createDataSource(), spec(uri, position, length), null) { _, bytesCached, _ ->
                cached = bytesCached
            }
            // The writer is registered only while it runs, so cancel() can reach it.
            writers.add(writer)
            try {
                writer.cache()
            } finally {
                writers.remove(writer)
            }
            return cached
        }

        /**
         * Playlists are read through the cache data source, so they are cached as well.
         */
        private fun loadPlaylist(uri: Uri): HlsPlaylist = ParsingLoadable.load(
            source.cacheDataSourceFactory.createDataSource(), HlsPlaylistParser(), spec(uri), C.DATA_TYPE_MANIFEST
        )

        private fun cacheHls(): Long {
            var playlist = loadPlaylist(source.uri)
            if (playlist is HlsMultivariantPlaylist) {
                // Only the first variant is preloaded. A playlist without variants caches 0 bytes.
                val variant = playlist.variants.firstOrNull() ?: return 0
                playlist = loadPlaylist(variant.url)
            }
            val media = playlist as HlsMediaPlaylist
            val startUs = Util.msToUs(source.position)
            // position 10000 and duration 5000 give the window 10,000,000 to 15,000,000 µs.
            val endUs = if (source.duration > 0) startUs + Util.msToUs(source.duration) else Long.MAX_VALUE
            // Keeps any segment that overlaps the window. A segment starting at 8 s and lasting 4
            // s is kept, since 8 < 15 and 12 > 10.
            val segments = media.segments.filter {
                it.relativeStartTimeUs < endUs && it.relativeStartTimeUs + it.durationUs > startUs
            }
            // Init segments are submitted ahead of the media segments, with repeats removed.
            val parts = (segments.mapNotNull { it.initializationSegment }.distinct() + segments).map { segment ->
                FutureTask {
                    cacheRange(UriUtil.resolveToUri(media.baseUri, segment.url), segment.byteRangeOffset, segment.byteRangeLength)
                }.also { PreLoader.segmentDownloadExecutor.execute(it) }
            }
            try {
                // get() rethrows the first failure, wrapped in ExecutionException.
                return parts.sumOf { it.get() }
            } finally {
                // Runs on success too. Cancelling a finished part has no effect; on failure it
                // stops the parts still pending.
                parts.forEach { it.cancel(true) }
            }
        }
    }

    companion object {
        /**
         * Null for a source that cannot be preloaded here (DASH, SmoothStreaming, RTSP).
         */
        internal fun create(source: DownloadSource): DownloadTask? =
            when (Util.inferContentType(source.uri)) {
                // Only HLS and plain progressive URIs get a task.
                C.CONTENT_TYPE_HLS -> DownloadTask(Worker(source, true))
                C.CONTENT_TYPE_OTHER -> DownloadTask(Worker(source, false))
                else -> null
            }
    }
}
