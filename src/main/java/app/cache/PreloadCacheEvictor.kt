package app.cache

import android.util.ArrayMap
import java.util.Comparator
import java.util.LinkedList
import java.util.TreeSet
import kotlin.math.max
import n.d.a.c.k5.f1.c
import n.d.a.c.k5.f1.f
import n.d.a.c.k5.f1.k

/**
 * Evicts cached spans to keep the total under maxBytes. By default each media may hold a tenth of
 * maxBytes, but never less than 5 MiB, so 200 MiB gives 20 MiB per media.
 */
class PreloadCacheEvictor @JvmOverloads constructor(
    private val maxBytes: Long,
    private val maxBytesPerMedia: Long = max(maxBytes / 10, 5L * 1024 * 1024),
    private val onCacheInitialized: (() -> Unit)? = null
) : f {

    override fun b(): Boolean = true

    private var currentSize = 0L
    /**
     * Spans are ordered by x1 first and then by their own ordering, so both eviction passes begin
     * with the lowest x1.
     */
    private val spanTree: TreeSet<k> = TreeSet(SpanOrder)
    private val groupMap = ArrayMap<String, GroupSpans>()
    private val garbages: LinkedList<k> = LinkedList<k>()

    // Two passes: first spans of media that exceed their own limit, then any span,
    // sparing manifest spans that their media still needs.
    private fun evictToFit(cache: c, requiredSpace: Long) {
        var supposedSize = currentSize + requiredSpace
        if (supposedSize <= maxBytes) {
            return
        }

        // The first pass only takes spans from media at or over their own limit. Spans without a
        // known group are skipped here.
        val it = spanTree.iterator()
        while (it.hasNext() && supposedSize > maxBytes) {
            val span = it.next()
            groupFor(span)?.let { group ->
                if (!group.isFull() || !group.canEvictSpan(span)) {
                    return@let
                }
                garbages.add(span)
                // The size is counted down when a span is queued, not when it is removed, so a
                // removal that fails is not retried in this call.
                supposedSize -= span.u1
            }
        }

        while (garbages.isNotEmpty()) {
            // A failing removal is swallowed, so the rest of the queued spans are still removed.
            runCatching {
                cache.k(garbages.poll())
            }
        }

        // The second pass takes any span. It spares a manifest span only while its group still
        // holds non-manifest spans.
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
            supposedSize -= span.u1
        }

        while (garbages.isNotEmpty()) {
            runCatching {
                cache.k(garbages.poll())
            }
        }
    }

    private fun groupFor(span: k): GroupSpans? {
        return CacheKeyHelper.instance
            .getContentIdFromPath(span.s1)
            ?.let(groupMap::get)
    }

    override fun a(cache: c, span: k) {
        spanTree.add(span)
        CacheKeyHelper.instance.getContentIdFromPath(span.s1)?.let {
            (groupMap[it] ?: GroupSpans(maxBytesPerMedia).also { group -> groupMap[it] = group }).addSpan(span)
        }

        currentSize += span.u1
        // A new span can push the total over maxBytes, so eviction runs at once with no extra
        // space requested.
        evictToFit(cache, 0)
    }

    override fun c(cache: c, key: String, position: Long, maxLength: Long) {
        // Room is made ahead of time for up to maxLength more bytes.
        evictToFit(cache, maxLength)
    }

    override fun d(cache: c, span: k) {
        CacheKeyHelper.instance.getContentIdFromPath(span.s1)?.let {
            groupMap[it]?.removeSpan(span)
        }

        spanTree.remove(span)
        currentSize -= span.u1
    }

    override fun e(cache: c, oldSpan: k, newSpan: k) {
        d(cache, oldSpan)
        a(cache, newSpan)
    }

    override fun f() {
        onCacheInitialized?.invoke()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = "PreLoader.${PreloadCacheEvictor::class.java.simpleName}"
    }

    private class GroupSpans(private val maxBytes: Long) {
        private val spans = TreeSet<k>()
        private val manifestSpans = LinkedList<k>()
        private var currentSize: Long = 0
        @Volatile
        private var isProgressive: Boolean? = null

        fun addSpan(span: k) {
            currentSize += span.u1
            spans.add(span)

            // The kind of media is fixed by the first span with a known extension. Later spans do
            // not change it.
            if (isProgressive == null) {
                when (span.getExtension()) {
                    EXT_MP4 -> isProgressive = true
                    EXT_TS, EXT_MPD, EXT_M3U8 -> isProgressive = false
                    else -> Unit
                }
            }

            if (isProgressive == true) {
                // For progressive media, the span starting at position 0 is kept as its manifest.
                if (span.t1 == 0L) {
                    manifestSpans.add(span)
                }
            } else {
                if (span.isManifest()) {
                    manifestSpans.add(span)
                }
            }
        }

        // A manifest span may only go once nothing but manifest spans are left.
        fun canEvictSpan(span: k): Boolean {
            // This also holds when both counts are zero.
            return span !in manifestSpans || manifestSpans.size >= spans.size
        }

        fun isFull(): Boolean = currentSize >= maxBytes

        fun removeSpan(span: k) {
            currentSize -= span.u1
            spans.remove(span)
            manifestSpans.remove(span)
        }
    }
}

private object SpanOrder : Comparator<k> {
    override fun compare(lhs: k, rhs: k): Int {
        return if (lhs.x1 == rhs.x1)
            lhs.compareTo(rhs)
        else
            lhs.x1.compareTo(rhs.x1)
    }
}
