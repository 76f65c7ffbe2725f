package com.naver.prismplayer.api.audioplatform

/**
 * Settings for showing an AudioCloud item's play history.
 */
class AudioPlayHistoryParams
