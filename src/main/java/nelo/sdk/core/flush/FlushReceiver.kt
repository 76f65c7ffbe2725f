/*
 * Turns flush requests into broadcasts that this object receives itself and passes to
 * SyncProcessor. On first access, the object reads NeloClient.context once and registers itself
 * for a private action; start has an empty body, so calling it only forces that setup. sendFlush
 * posts code 3, which onReceive maps to forceSync. flushIfDue posts code 5, mapped to retrySync,
 * only after LogConfig.flushInterval has passed. Both senders stamp lastTimeSend, so a forced
 * flush also delays the next timed one.
 */
package nelo.sdk.core.flush

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import nelo.sdk.core.NeloClient
import nelo.sdk.core.config.LogConfig
import nelo.sdk.core.log.logError
import nelo.sdk.core.util.ContextUtils
import nelo.sdk.core.util.internalLogger

/**
 * 로그를 전달하기 위한 전송 동작의 명령을 처리합니다.
 */
@SuppressLint("StaticFieldLeak")
object FlushReceiver : BroadcastReceiver() {

    // 마지막으로 전송 요청을 보낸 시간, ms
    @Volatile
    private var lastTimeSend = 0L
    private const val INTENT_ACTION = "com.naver.nelo.sdk.android.flush"
    private const val MSG = "MSG"
    private val mContext = NeloClient.context

    init {
        try {
            if (ContextUtils.canRegisterReceiver(mContext)) {
                val intentFilter = IntentFilter()
                intentFilter.addAction(INTENT_ACTION)

                // targetSdk 34 requires an export flag on a receiver registered at run time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    mContext.registerReceiver(this, intentFilter)
                }
            }
        } catch (e: Exception) {
            // If registration fails, only this error is logged; the send methods still broadcast,
            // but this object is not registered to receive them.
            internalLogger().logError("FlushBroadcastReceiver, init error")
        }
    }

    /**
     * 강제로 로그를 전달합니다.
     */
    fun sendFlush() {
        val intent = Intent()
        intent.action = INTENT_ACTION
        intent.putExtra(MSG, 3)
        mContext.sendBroadcast(intent)
        lastTimeSend = System.currentTimeMillis()
    }

    /**
     * 로그를 전달하기 시간이 되었는지를 확인합니다.
     */
    fun flushIfDue() {
        // With the default 5000 ms interval and a last send at 10000, a call at 13000 returns
        // early and a call at 15000 sends; the first call sends because lastTimeSend starts at 0.
        if (System.currentTimeMillis() - lastTimeSend < LogConfig.flushInterval) {
            return
        }
        val intent = Intent()
        intent.action = INTENT_ACTION
        intent.putExtra(MSG, 5)
        mContext.sendBroadcast(intent)
        lastTimeSend = System.currentTimeMillis()
    }

    /**
     * 로그를 바로 전달합니다.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.extras?.get(MSG) == 3 ->
                SyncProcessor.forceSync()
            intent.extras?.get(MSG) == 5 ->
                SyncProcessor.retrySync()
        }
    }

    /**
     * 초기화를 위한 함수
     */
    fun start() {
    }
}
