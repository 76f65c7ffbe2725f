package com.naver.prismplayer.focus

import android.app.Application
import android.content.Context
import android.os.Build

/**
 * Stand-in for the playback engine, which is not part of this source: it keeps the options it is
 * given and drops them on release. [configuration] must be set once (PrismPlayer.configuration =
 * PrismPlayer.Configuration(application)) before the library is used.
 */
class PrismPlayer internal constructor() : Player {
    class Configuration(
        val application: Application,
        private val userAgent: String = "${application.packageName} (Linux;Android ${Build.VERSION.RELEASE}) PrismPlayer"
    ) {
        fun userAgent(): String = userAgent

        fun context(): Context = application
    }

    private val options = HashMap<String, Any?>()

    override val isPlayingAd: Boolean = false

    override fun setOption(key: String, value: Any?) {
        options[key] = value
    }

    override fun release() {
        options.clear()
    }

    companion object {
        @JvmStatic
        lateinit var configuration: Configuration
    }
}
