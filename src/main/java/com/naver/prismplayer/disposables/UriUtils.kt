package com.naver.prismplayer.disposables

import android.net.Uri

object UriUtils {

    /**
     * Uri.parse does not validate, so every string gives a Uri.
     */
    fun toUri(s: String): Uri = Uri.parse(s)

    // Extensions are compared in lower case, with no surrounding blanks.
    fun normalizeExtension(ext: String): String = ext.trim().lowercase()
}

fun String.toUri(): Uri = UriUtils.toUri(this)
