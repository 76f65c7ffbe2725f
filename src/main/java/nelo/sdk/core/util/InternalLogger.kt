package nelo.sdk.core.util

/**
 * SDK 내부 동작을 기록하는 로거입니다. 사용자 로그와 섞이지 않도록 고유한 tag 를 사용합니다.
 */
class InternalLogger internal constructor(val tag: String)

/**
 * One shared instance; every internalLogger() call returns this same logger.
 */
private val logger = InternalLogger("NeloSdk")

/**
 * SDK 내부 로거를 반환합니다.
 */
fun internalLogger(): InternalLogger = logger
