package com.naver.prismplayer.ads

/**
 * Settings of the ad loader.
 *
 * @param debugMode         log ad requests and responses
 * @param apiTimeoutMillis  time allowed for an ad API call
 * @param isVrSupported     whether 360 ads can be shown on this device
 */
class AdSettings(
    val debugMode: Boolean,
    val loaderPolicy: AdLoaderPolicy,
    val apiTimeoutMillis: Long,
    val applicationId: String,
    val userAgent: String,
    val isVrSupported: Boolean
)
