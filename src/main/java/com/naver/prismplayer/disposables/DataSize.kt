/*
 * Extension properties turn Int or Long counts into bit rates by shifting left, so 1.Mbps is 1 shl
 * 20 = 1048576.
 */
package com.naver.prismplayer.disposables

inline val Int.Kbps: Long
    get() = toLong() shl 10

inline val Long.Kbps: Long
    get() = this shl 10

inline val Int.Mbps: Long
    get() = toLong() shl 20

inline val Long.Mbps: Long
    get() = this shl 20

inline val Int.Gbps: Long
    get() = toLong() shl 30

inline val Long.Gbps: Long
    get() = this shl 30
