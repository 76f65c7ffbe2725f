package nelo.sdk.core.flush

import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the log SDK's sender: the log cache and the log server are not in this source, so it
 * counts the sync requests that [FlushReceiver] hands on.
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
