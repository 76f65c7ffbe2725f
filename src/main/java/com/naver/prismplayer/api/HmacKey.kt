/*
 * Provides two key strings read from native code using the player's context: index 0 backs REAL
 * and index 1 backs DEV. Each lazy property calls init on first read, and a null key yields an
 * empty string.
 */
package com.naver.prismplayer.api

import androidx.annotation.Keep
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.nativesupport.NativeSupport

object HmacKey {
    private var hmac: Hmac? = null

    // Loads both keys from native code once; true when they are available
    private fun init(): Boolean {
        if (hmac == null) {
            hmac = Hmac().apply {
                r = NativeSupport.getKey(Player.instance().context(), 0)
                d = NativeSupport.getKey(Player.instance().context(), 1)
            }
        }
        // True even when both keys came back null, since only the holder is checked.
        return hmac != null
    }

    @JvmStatic
    val DEV: String by lazy {
        init()
        hmac?.d ?: ""
    }

    @JvmStatic
    val REAL: String by lazy {
        init()
        hmac?.r ?: ""
    }

    @Keep
    private class Hmac {
        @Keep
        var r: String? = null
        @Keep
        var d: String? = null
    }
}
