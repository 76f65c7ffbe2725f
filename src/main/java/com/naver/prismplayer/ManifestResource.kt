package com.naver.prismplayer

/**
 * Where HLS manifest templates come from: the template text stored under a key, or null when there
 * is none.
 */
fun interface ManifestResource {
    /**
     * Returns null when no template is stored under key, rather than throwing.
     */
    fun read(key: String): String?
}
