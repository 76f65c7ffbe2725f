// Stand-in for the player's 360-degree video renderer, which is not part of this source: without
// it no device can show 360 video.
package com.naver.prismplayer.vr

object MD360 {
    @JvmStatic
    fun isSupported(): Boolean = false
}
