package com.naver.prismplayer.analytics.pcpt.model

/**
 * The play time entries of one report.
 */
data class PlayTime(val infos: List<Any>? = null) : PctModel
