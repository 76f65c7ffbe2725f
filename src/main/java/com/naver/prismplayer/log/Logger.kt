package com.naver.prismplayer.log

import android.util.Log

/**
 * The player's log, written to logcat. Debug output is on when the "PrismPlayer" tag is loggable at
 * DEBUG (adb shell setprop log.tag.PrismPlayer DEBUG); errors are always written.
 */
object Logger {
    private const val TAG = "PrismPlayer"

    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    /**
     * Another name for isEnabled.
     */
    @JvmStatic
    fun isLoggable(): Boolean = isEnabled()

    @JvmStatic
    fun debug(tag: String, message: String) {
        // Debug lines are dropped unless the PrismPlayer tag is loggable, whatever tag the caller
        // passes.
        if (isEnabled()) Log.d(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) = debug(tag, message)

    @JvmStatic
    fun error(tag: String, message: String) {
        // Errors skip the loggable check.
        Log.e(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) = error(tag, message)
}
