package nelo.sdk.core.flush

import java.util.concurrent.atomic.AtomicInteger

/**
 * 캐시된 로그 배치의 전송 요청을 받습니다. [FlushReceiver] 가 받은 명령을 여기로 넘깁니다.
 */
object SyncProcessor {

    private val forced = AtomicInteger()
    private val retried = AtomicInteger()

    /**
     * 지금까지 받은 강제 전송 요청의 수
     */
    val forcedSyncCount: Int get() = forced.get()

    /**
     * 지금까지 받은 재전송 요청의 수
     */
    val retriedSyncCount: Int get() = retried.get()

    /**
     * 캐시된 로그를 바로 전송하도록 요청합니다.
     */
    fun forceSync() {
        forced.incrementAndGet()
    }

    /**
     * 전송되지 못한 로그의 전송을 다시 요청합니다.
     */
    fun retrySync() {
        retried.incrementAndGet()
    }
}
