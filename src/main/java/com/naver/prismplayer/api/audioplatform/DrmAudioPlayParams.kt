package com.naver.prismplayer.api.audioplatform

/**
 * Parameters of a DRM-protected AudioCloud item.
 */
class DrmAudioPlayParams : AudioCloudParams()
