// Stand-in for the player's native support library, which is not part of this source. It holds
// no key: getKey answers that none is there.
package com.naver.prismplayer.nativesupport

import android.content.Context

object NativeSupport {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getKey(context: Context, slot: Int): String? = null
}
