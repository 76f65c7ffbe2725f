package com.naver.prismplayer.hls.template

import com.naver.prismplayer.ManifestResource

/**
 * Reads HLS manifest templates from a [ManifestResource] as UTF-8 bytes, or null when the key has
 * none.
 */
class HlsManifestLoader(private val manifestResource: ManifestResource) {
    /**
     * The ?. keeps a missing key as null, not an empty array.
     */
    fun loadManifest(key: String): ByteArray? = manifestResource.read(key)?.toByteArray(Charsets.UTF_8)
}
