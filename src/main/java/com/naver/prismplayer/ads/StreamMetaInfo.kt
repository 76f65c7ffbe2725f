package com.naver.prismplayer.ads

/**
 * Meta information carried in a live stream: what is on air, on which channel.
 */
data class StreamMetaInfo(
    val type: StreamMetaType?,
    val channel: String?,
    val currentEvent: String?
)

/**
 * StreamMetaInfo holds null when the stream gives no type.
 */
enum class StreamMetaType {
    CONTENT,
    AD
}
