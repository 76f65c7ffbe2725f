/*
 * Holds one queued download range of a media URI and the cache factory to fetch it with. It is
 * ordered by when it was queued.
 */
package app.cache

import android.net.Uri

import com.google.android.exoplayer2.upstream.cache.CacheDataSource

internal data class DownloadSource(
    val id: String,
    val uri: Uri,
    val position: Long,
    val duration: Long,
    val cacheDataSourceFactory: CacheDataSource.Factory,
    val queueTimestamp: Long = System.currentTimeMillis()
) : Comparable<DownloadSource> {
    /**
     * With timestamps 200 and 100, the 200 entry compares as smaller, so sorting puts it first.
     */
    override fun compareTo(other: DownloadSource): Int {
        // Reverse order: newer queueTimestamp sorts first
        return other.queueTimestamp.compareTo(this.queueTimestamp)
    }
}
