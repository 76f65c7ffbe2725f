package nelo.sdk.core.util

import android.content.Context

/**
 * [Context] 관련 도움 함수들입니다.
 */
object ContextUtils {

    /**
     * 이 [Context] 로 리시버를 등록할 수 있는지 확인합니다. Manifest 리시버가 받는 Context
     * (ReceiverRestrictedContext) 는 registerReceiver 를 허용하지 않습니다.
     */
    fun canRegisterReceiver(context: Context): Boolean =
        context.javaClass.name != "android.app.ReceiverRestrictedContext"
}
