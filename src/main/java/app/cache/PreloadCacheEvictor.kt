/*
 * Keeps an ExoPlayer cache under a byte budget by evicting the least recently touched spans first.
 * Every span that is added, removed or touched is mirrored into a timestamp-ordered set and into a
 * per-media group keyed by content id, each with a running byte total. When a span lands and
 * before a file starts, evictToFit marks spans as removable. It takes them first from media over
 * their own limit, then from anywhere, keeping a media's manifest spans while it has other spans.
 * The cache must report touches so that the order follows use.
 */
package app.cache

import android.util.ArrayMap
import java.util.Comparator
import java.util.LinkedList
import java.util.TreeSet
import kotlin.math.max
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.CacheSpan

/**
 * The default per-media limit is a tenth of maxBytes but at least 5 MiB, so 100 MiB gives 10 MiB
 * and 20 MiB gives 5 MiB.
 */
class PreloadCacheEvictor @JvmOverloads constructor(
    private val maxBytes: Long,
    private val maxBytesPerMedia: Long = max(maxBytes / 10, 5L * 1024 * 1024),
    private val onCacheInitialized: (() -> Unit)? = null
) : CacheEvictor {

    override fun requiresCacheSpanTouches(): Boolean = true

    private var currentSize = 0L
    /**
     * Spans are ordered by lastTouchTimestamp first and then by their own ordering, so both
     * eviction passes begin with the lowest lastTouchTimestamp.
     */
    private val spanTree: TreeSet<CacheSpan> = TreeSet(SpanOrder)
    private val groupMap = ArrayMap<String, GroupSpans>()
    private val garbages: LinkedList<CacheSpan> = LinkedList<CacheSpan>()

    // Two passes: first spans of media that exceed their own limit, then any span,
    // sparing manifest spans that their media still needs.
    private fun evictToFit(cache: Cache, requiredSpace: Long) {
        // For example, currentSize 95, requiredSpace 10 and maxBytes 100 give 105, so spans are
        // marked until the estimate drops to 100 or less.
        var supposedSize = currentSize + requiredSpace
        if (supposedSize <= maxBytes) {
            return
        }

        val it = spanTree.iterator()
        while (it.hasNext() && supposedSize > maxBytes) {
            val span = it.next()
            // Spans without a content id or known group are passed over in this pass.
            groupFor(span)?.let { group ->
                if (!group.isFull() || !group.canEvictSpan(span)) {
                    return@let
                }
                garbages.add(span)
                supposedSize -= span.length
            }
        }

        // Removal waits until iteration ends because onSpanRemoved edits spanTree, and runCatching
        // lets one failed removal not stop the rest.
        while (garbages.isNotEmpty()) {
            runCatching {
                cache.removeSpan(garbages.poll())
            }
        }

        // The second pass starts again from the oldest span, since the first pass may not have
        // freed enough.
        val it2 = spanTree.iterator()
        while (it2.hasNext() && supposedSize > maxBytes) {
            val span = it2.next()
            if (span.isManifest()) {
                val group = groupFor(span)
                if (group != null && !group.canEvictSpan(span)) {
                    continue
                }
            }
            garbages.add(span)
            supposedSize -= span.length
        }

        while (garbages.isNotEmpty()) {
            runCatching {
                cache.removeSpan(garbages.poll())
            }
        }
    }

    private fun groupFor(span: CacheSpan): GroupSpans? {
        return CacheKeyHelper
            .getContentIdFromPath(span.key)
            ?.let(groupMap::get)
    }

    override fun onSpanAdded(cache: Cache, span: CacheSpan) {
        spanTree.add(span)
        CacheKeyHelper.getContentIdFromPath(span.key)?.let {
            (groupMap[it] ?: GroupSpans(maxBytesPerMedia).also { group -> groupMap[it] = group }).addSpan(span)
        }

        currentSize += span.length
        evictToFit(cache, 0)
    }

    /**
     * Frees room ahead of a write of up to maxLength bytes.
     */
    override fun onStartFile(cache: Cache, key: String, position: Long, maxLength: Long) {
        evictToFit(cache, maxLength)
    }

    override fun onSpanRemoved(cache: Cache, span: CacheSpan) {
        CacheKeyHelper.getContentIdFromPath(span.key)?.let {
            groupMap[it]?.removeSpan(span)
        }

        spanTree.remove(span)
        currentSize -= span.length
    }

    /**
     * The old span leaves under its old timestamp and the new one enters at its new position,
     * which keeps spanTree sorted.
     */
    override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) {
        onSpanRemoved(cache, oldSpan)
        onSpanAdded(cache, newSpan)
    }

    override fun onCacheInitialized() {
        onCacheInitialized?.invoke()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = "PreLoader.${PreloadCacheEvictor::class.java.simpleName}"
    }

    private class GroupSpans(private val maxBytes: Long) {
        private val spans = TreeSet<CacheSpan>()
        private val manifestSpans = LinkedList<CacheSpan>()
        private var currentSize: Long = 0
        @Volatile
        private var isProgressive: Boolean? = null

        /**
         * isProgressive is fixed by the first span whose extension is mp4, ts, mpd or m3u8, and it
         * never changes after that.
         */
        fun addSpan(span: CacheSpan) {
            currentSize += span.length
            spans.add(span)

            if (isProgressive == null) {
                when (span.getExtension()) {
                    EXT_MP4 -> isProgressive = true
                    EXT_TS, EXT_MPD, EXT_M3U8 -> isProgressive = false
                    else -> Unit
                }
            }

            // For mp4 media the span at offset 0 counts as manifest, while other media rely on
            // isManifest.
            if (isProgressive == true) {
                if (span.position == 0L) {
                    manifestSpans.add(span)
                }
            } else {
                if (span.isManifest()) {
                    manifestSpans.add(span)
                }
            }
        }

        // A manifest span may only go once nothing but manifest spans are left.
        fun canEvictSpan(span: CacheSpan): Boolean {
            // For example, one manifest span among three spans is kept, but with two manifest
            // spans out of two either may go.
            return span !in manifestSpans || manifestSpans.size >= spans.size
        }

        fun isFull(): Boolean = currentSize >= maxBytes

        fun removeSpan(span: CacheSpan) {
            currentSize -= span.length
            spans.remove(span)
            manifestSpans.remove(span)
        }
    }
}

private object SpanOrder : Comparator<CacheSpan> {
    override fun compare(lhs: CacheSpan, rhs: CacheSpan): Int {
        // Ties fall back to the CacheSpan ordering, so spans with equal timestamps stay distinct
        // in the TreeSet.
        return if (lhs.lastTouchTimestamp == rhs.lastTouchTimestamp)
            lhs.compareTo(rhs)
        else
            lhs.lastTouchTimestamp.compareTo(rhs.lastTouchTimestamp)
    }
}
