package com.player.media.upstream

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util

/**
 * Tells which URIs a data source handles itself.
 */
enum class UriFilter {
    /** HLS manifests (.m3u8). */
    MANIFEST {
        // Judged from the URI alone, with no request made.
        override fun accept(uri: Uri): Boolean = Util.inferContentType(uri) == C.CONTENT_TYPE_HLS
    };

    abstract fun accept(uri: Uri): Boolean
}
