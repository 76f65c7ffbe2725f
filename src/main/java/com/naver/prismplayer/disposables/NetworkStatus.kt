/*
 * Extension properties on Context read background-data restriction, metering, background
 * restriction, battery optimization and power-save state from system services. Each getter falls
 * back to a default when the service is absent or the call throws, so callers never see an
 * exception. The default is UNKNOWN (-1) for the status and false for the flags.
 * restrictBackgroundStatusString passes the numeric status through describeStatus.
 */
package com.naver.prismplayer.disposables

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build.VERSION.SDK_INT
import android.os.PowerManager
import androidx.core.content.getSystemService
import androidx.core.net.ConnectivityManagerCompat

// Returned when the restrict background status cannot be read.
private const val UNKNOWN = -1

val Context.restrictBackgroundStatus: Int
    get() {
        return try {
            // A missing ConnectivityManager also gives UNKNOWN, which describeStatus turns into
            // "UNKNOWN(-1)".
            this.getSystemService<ConnectivityManager>()?.let { ConnectivityManagerCompat.getRestrictBackgroundStatus(it) } ?: UNKNOWN
        } catch (e: Exception) {
            UNKNOWN
        }
    }

val Context.restrictBackgroundStatusString: String
    get() {
        return describeStatus(restrictBackgroundStatus)
    }

val Context.isActiveNetworkMetered: Boolean
    get() {
        return try {
            this.getSystemService<ConnectivityManager>()?.isActiveNetworkMetered ?: false
        } catch (e: Exception) {
            false
        }
    }

val Context.isBackgroundRestricted: Boolean
    get() {
        // ActivityManager.isBackgroundRestricted exists only from API 28, so older devices report
        // false.
        return if (SDK_INT >= 28) {
            try {
                this.getSystemService<ActivityManager>()?.isBackgroundRestricted ?: false
            } catch (e: Exception) {
                false
            }
        } else false
    }

val Context.isIgnoringBatteryOptimizations: Boolean
    get() {
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23, so older devices
        // report false.
        return if (SDK_INT >= 23) {
            try {
                this.getSystemService<PowerManager>()?.isIgnoringBatteryOptimizations(packageName)
                        ?: false
            } catch (e: Exception) {
                false
            }
        } else false
    }

val Context.isPowerSaveMode: Boolean
    get() {
        return try {
            this.getSystemService<PowerManager>()?.isPowerSaveMode ?: false
        } catch (e: Exception) {
            false
        }
    }

/**
 * Maps the three ConnectivityManager restrict-background constants to names, and any other value,
 * including -1, to "UNKNOWN(value)".
 */
fun describeStatus(status: Int): String {
    return when (status) {
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> "DISABLED"
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "ENABLED"
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "WHITELISTED"
        else -> "UNKNOWN($status)"
    }
}
