package com.naver.prismplayer.live

/**
 * Broadcast state of a live stream: booked before it starts, started while on air, ended after.
 */
enum class LiveStatus {
    /**
     * The states are declared in the order a broadcast goes through them.
     */
    BOOKED,
    STARTED,
    ENDED
}
