package com.naver.prismplayer.api.audioplatform

/**
 * Playback parameters of an AudioCloud 2.0 item.
 */
open class AudioCloudParams
