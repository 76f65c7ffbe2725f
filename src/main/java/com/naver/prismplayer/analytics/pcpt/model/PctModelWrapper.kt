package com.naver.prismplayer.analytics.pcpt.model

/**
 * A report to send to [fullUrl]; isPt marks a play-time report.
 */
data class PctModelWrapper(
    val fullUrl: String = "",
    val data: PctModel? = null,
    val isPt: Boolean = false
)
