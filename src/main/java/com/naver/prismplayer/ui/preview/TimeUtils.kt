/*
 * Truncates a millisecond count down to whole seconds as an Int.
 */
package com.naver.prismplayer.ui.preview

import java.util.concurrent.TimeUnit

private fun convertToSeconds(millis: Long): Int {
  return TimeUnit.MILLISECONDS.toSeconds(millis).toInt()
}
