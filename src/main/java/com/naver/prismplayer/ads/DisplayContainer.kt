package com.naver.prismplayer.ads

import android.view.ViewGroup

/**
 * The view group ad UI is drawn into.
 */
class DisplayContainer(val adContainer: ViewGroup)
