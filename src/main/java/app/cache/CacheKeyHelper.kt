/*
 * Builds cache keys from a media URI's path, appending a content id as the "cache_content_id"
 * query parameter when one is given, and reads that id back from a key or URI. A DataSpec's own
 * key wins over a derived one.
 */
package app.cache

import android.net.Uri

import com.google.android.exoplayer2.upstream.DataSpec

object CacheKeyHelper {
    private fun appendId(uri: Uri, id: String): Uri {
        return if (uri == Uri.EMPTY || id.isEmpty()) {
            uri
        } else {
            uri.buildUpon()
                .appendQueryParameter("cache_content_id", id)
                .build()
        }
    }

    private fun appendIdToPath(path: String, id: String): String {
        return if (path.isEmpty() || id.isEmpty()) {
            path
        } else {
            appendId(Uri.parse(path), id).toString()
        }
    }

    fun getCacheKey(uri: Uri, id: String): String {
        // A URI without a path yields its whole string as the key, and the id is not added.
        // Otherwise the scheme, host and original query are dropped.
        val path = uri.path ?: return uri.toString()
        return if (id.isEmpty()) {
            path
        } else {
            appendIdToPath(path, id)
        }
    }

    fun getCacheKeyFromSpec(spec: DataSpec, id: String): String {
        // A preset key is returned unchanged, and id is ignored.
        return if (spec.key.isNullOrEmpty()) {
            getCacheKey(spec.uri, id)
        } else {
            spec.key!!
        }
    }

    fun getContentIdFromUri(uri: Uri?): String? {
        return uri?.getQueryParameter("cache_content_id")
    }

    fun getContentIdFromPath(path: String?): String? {
        // A null or empty path gives null without parsing.
        return path?.takeIf { it.isNotEmpty() }?.let {
            getContentIdFromUri(Uri.parse(it))
        }
    }
}
