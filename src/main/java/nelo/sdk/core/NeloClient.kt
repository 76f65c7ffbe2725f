package nelo.sdk.core

import android.content.Context

/**
 * Log SDK 의 진입점입니다. SDK 의 구성 요소들이 사용하는 [Context] 를 가지고 있습니다.
 */
object NeloClient {

    /**
     * SDK 가 사용하는 [Context]. [nelo.sdk.core.flush.FlushReceiver] 를 처음 사용하기 전에 설정되어야 합니다.
     */
    internal lateinit var context: Context
}
