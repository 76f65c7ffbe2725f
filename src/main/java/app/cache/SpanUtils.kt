package app.cache

import com.naver.prismplayer.disposables.UriUtils
import com.google.android.exoplayer2.upstream.cache.CacheSpan

fun CacheSpan.getExtension(): String = parseExtension()

fun CacheSpan.isManifest(): Boolean = matchesManifestType()

fun describeSpan(span: CacheSpan?): String {
    return span?.run { "@$position/$length $key" } ?: "null"
}

internal const val EXT_MP4 = "mp4"

internal const val EXT_MPD = "mpd"

internal const val EXT_TS = "ts"

internal const val EXT_M3U8 = "m3u8"

/**
 * Takes everything after the last dot of the last path segment, so "a.b.ts" gives "ts". An
 * empty string comes back when there is no segment or no dot.
 */
private fun CacheSpan.parseExtension() = UriUtils.toUri(key).lastPathSegment?.run {
    // A trailing dot, as in "file.", yields an empty extension.
    lastIndexOf('.').takeIf { it >= 0 }
        ?.let { substring(it + 1) }
        ?.let { UriUtils.normalizeExtension(it) }
        ?: ""
} ?: ""

/**
 * Extensions are normalized, so "M3U8 " matches EXT_M3U8.
 */
private fun CacheSpan.matchesManifestType() = when (getExtension()) {
    // Only the mp4 span starting at position 0 counts as a manifest.
    EXT_MP4 -> position == 0L
    // These extensions count as manifests at every position.
    EXT_MPD, EXT_M3U8 -> true
    else -> false
}
