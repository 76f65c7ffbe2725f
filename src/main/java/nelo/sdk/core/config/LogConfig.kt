package nelo.sdk.core.config

/**
 * Log SDK 에서 사용하는 설정들을 관리합니다.
 */
object LogConfig {

    // 로그 전송 주기, ms
    const val MIN_FLUSH_INTERVAL = (5 * 1000L)
    const val DEFAULT_FLUSH_INTERVAL = MIN_FLUSH_INTERVAL
    const val MAX_FLUSH_INTERVAL = (30 * 1000L)

    // 배치 전송 임계치
    const val MIN_FLUSH_TRIGGER_SIZE = 50
    const val DEFAULT_FLUSH_TRIGGER_SIZE = 100
    const val MAX_FLUSH_TRIGGER_SIZE = 200

    // 로컬 로그 저장 크기, Byte
    const val MIN_CACHE_SIZE: Long = (10 * 1024 * 1024L)  // 10MB
    const val DEFAULT_CACHE_SIZE: Long = (16 * 1024 * 1024L) // 16MB
    const val MAX_CACHE_SIZE: Long = (30 * 1024 * 1024L)  // 30MB

    // 로컬 로그 저장 기간, ms
    private const val DEFAULT_CRASH_LOG_EXPIRATION_TIME: Long = (70 * 60 * 60 * 1000L) //70 hours
    private const val DEFAULT_NORMAL_LOG_EXPIRATION_TIME: Long = (24 * 60 * 60 * 1000L) //1 day

    // 로그 아이템의 사이즈 제한
    const val ITEM_MSG_SIZE = (500 * 1024)
    /**
     * The whole log item may be 512 KB, leaving 12 KB above the 500 KB message limit for the rest
     * of the item.
     */
    const val ITEM_LOG_SIZE = (512 * 1024)

    // key 의 사이즈 제한
    const val ATTR_KEY_SIZE = 64

    // value 의 사이즈 제한
    const val ATTR_VALUE_SIZE = (30 * 1024)
    // log 당 attributes 의 개수 제한
    const val ATTR_MAX_COUNT = 20

    // 로그 파일 읽기 버퍼 사이즈 제한
    const val BATCH_READ_LOG_SIZE = 512L * 1024

    /**
     * 입력한 값이 적정 범위 내부에 있는지 확인하고 적합한 값으로 변환합니다.
     *
     * @param input 입력한 값
     * @param min 범위 내부의 최소 값
     * @param max 범위 내부의 최대 값
     * @return [input] 이 [min] 보다 작으면 [min], [min] 보다 크고 [max] 보다 작으면 [input], [max] 보다 크면 [max]
     */
    fun clampInt(input: Int, min: Int, max: Int): Int {
        // Any input below min returns min, even when min is greater than max; with min 50, max
        // 200, an input of 10 gives 50 and 300 gives 200.
        return when {
            input < min -> min
            input in min..max -> input
            else -> max
        }
    }

    /**
     * 입력한 값이 적정 범위 내부에 있는지 확인하고 적합한 값으로 변환합니다.
     *
     * @param input 입력한 값
     * @param min 범위 내부의 최소 값
     * @param max 범위 내부의 최대 값
     * @return [input] 이 [min] 보다 작으면 [min], [min] 보다 크고 [max] 보다 작으면 [input], [max] 보다 크면 [max]
     */
    fun clampLong(input: Long, min: Long, max: Long): Long {
        // Same rule as clampInt for Long values; with the flush interval bounds, 2000 ms becomes
        // 5000 ms and 60000 ms becomes 30000 ms.
        return when {
            input < min -> min
            input in min..max -> input
            else -> max
        }
    }

    // default
    /**
     * 로그 전달 주기
     */
    var flushInterval = 0L

    /**
     * 배치 전송 임계치
     */
    var flushTriggerSize =
        0

    /**
     * 로그 캐싱 크기의 제한
     */
    var cacheSize = 0L

    /**
     * 크래시 로그 캐싱 시간의 제한
     */
    var crashLogExpirationTime = 0L

    /**
     * 일반 로그 캐싱 시간의 제한
     */
    var normalLogExpirationTime = 0L

    /**
     * default constructor
     */
    init {
        // An object's init runs once, on first access, so these defaults hold until a caller
        // overwrites the vars; nothing here clamps later writes.
        flushInterval = DEFAULT_FLUSH_INTERVAL
        flushTriggerSize = DEFAULT_FLUSH_TRIGGER_SIZE
        cacheSize = DEFAULT_CACHE_SIZE
        // Crash logs are kept 70 hours against 24 hours for normal logs, that is 252,000,000 ms
        // against 86,400,000 ms.
        crashLogExpirationTime = DEFAULT_CRASH_LOG_EXPIRATION_TIME
        normalLogExpirationTime = DEFAULT_NORMAL_LOG_EXPIRATION_TIME
    }
}
