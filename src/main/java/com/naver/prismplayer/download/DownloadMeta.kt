package com.naver.prismplayer.download

/**
 * What is known about a downloaded media.
 */
data class DownloadMeta(val title: String? = null)
