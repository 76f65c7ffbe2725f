/*
 * Global switches for UI workarounds; hover zoom applies only on API 23 and above.
 */
package com.naver.prismplayer.ui

import android.os.Build

internal val WORKAROUND_HOVER_ZOOM_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

internal var WORKAROUND_PERFORMANCE_IMPROVEMENT_SET_TEXT = true
