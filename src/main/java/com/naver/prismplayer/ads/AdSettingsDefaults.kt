/*
 * Default ad settings with a 15-second API timeout, the player's configured user agent and the
 * device's VR support.
 */
package com.naver.prismplayer.ads

import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.vr.MD360

private const val AD_API_TIMEOUT_MILLIS = 15000L

/**
 * Lazy, so the VR support check runs only once, on first read.
 */
private val isVrSupported by lazy { MD360.isSupported() }

@JvmField
val DEFAULT_AD_SETTINGS = AdSettings(
    false,
    loaderPolicy = AdLoaderPolicy(),
    apiTimeoutMillis = AD_API_TIMEOUT_MILLIS,
    applicationId = "APPLICATION_ID",
    userAgent = Player.config().userAgent(),
    isVrSupported = isVrSupported
)
