package app.cache

import com.naver.prismplayer.disposables.UriUtils
import n.d.a.c.k5.f1.k

fun k.getExtension(): String = parseExtension()

fun k.isManifest(): Boolean = matchesManifestType()

fun describeSpan(span: k?): String {
    return span?.run { "@$t1/$u1 $s1" } ?: "null"
}

internal const val EXT_MP4 = "mp4"

internal const val EXT_MPD = "mpd"

internal const val EXT_TS = "ts"

internal const val EXT_M3U8 = "m3u8"

/**
 * Takes everything after the first dot of the last path segment, so "a.b.ts" gives "b.ts". An
 * empty string comes back when there is no segment or no dot.
 */
private fun k.parseExtension() = UriUtils.toUri(s1).lastPathSegment?.run {
    indexOf('.').takeIf { it >= 0 }
        ?.let { substring(it + 1) }
        ?.let { UriUtils.normalizeExtension(it) }
        ?: ""
} ?: ""

private fun k.matchesManifestType() = when (getExtension()) {
    // Only the mp4 span starting at position 0 counts as a manifest.
    EXT_MP4 -> t1 == 0L
    EXT_MPD, EXT_M3U8 -> true
    else -> false
}
