package com.naver.prismplayer.ads

/**
 * How ads are loaded; the default policy.
 */
class AdLoaderPolicy
