package nelo.sdk.core.log

import android.util.Log
import nelo.sdk.core.util.InternalLogger

/**
 * SDK 내부 오류를 기록합니다.
 */
fun InternalLogger.logError(message: String) {
    // Goes to logcat at error level under the logger's own tag.
    Log.e(tag, message)
}
