package com.naver.prismplayer.service

import android.content.Context
import android.os.Bundle

/**
 * Stand-in for the floating-player service, which is not part of this source: it records which
 * player sessions are shown in a floating window and answers at once.
 */
object PlayerServices {
    private val showing = HashSet<Int>()

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun show(context: Context, sessionId: Int, extras: Bundle, callback: (Int, Throwable?) -> Unit) {
        synchronized(showing) { showing.add(sessionId) }
        callback(sessionId, null)
    }

    @JvmStatic
    fun isShowing(sessionId: Int): Boolean = synchronized(showing) { sessionId in showing }
}
