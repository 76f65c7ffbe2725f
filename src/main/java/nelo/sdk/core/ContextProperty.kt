package nelo.sdk.core

import android.content.Context
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * [NeloClient.context] 속성에 대한 참조입니다.
 *
 * @param client [NeloClient] 의 객체
 */
internal class ContextProperty(client: NeloClient) : MutablePropertyReference0Impl(
    client,
    NeloClient::class.java,
    "context",
    "getContext\$nelo_sdk_release()Landroid/content/Context;",
    0
) {

    /**
     * [NeloClient] 에서 가지고 있는 [Context] 값을 읽어냅니다.
     *
     * @return [NeloClient] 에서 가지고 있는 [Context] 값
     */
    override fun get(): Any? = (receiver as NeloClient).context

    /**
     * [NeloClient] 에서 가지고 있는 [Context] 값을 설정합니다.
     *
     * @param value 설정하고자 하는 [Context] 값
     */
    override fun set(value: Any?) {
        (receiver as NeloClient).context = value as Context
    }
}
