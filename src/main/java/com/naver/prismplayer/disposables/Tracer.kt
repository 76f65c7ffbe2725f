package com.naver.prismplayer.disposables

import android.os.Trace

/**
 * Marks named sections in the system trace (android.os.Trace); begin and end must pair up on one
 * thread.
 */
object Tracer {
    @JvmStatic
    fun current(): Tracer = this

    /**
     * Android rejects section names longer than 127 characters.
     */
    fun begin(name: String) = Trace.beginSection(name)

    /**
     * name is ignored. endSection closes the latest open section on this thread, so calls must
     * nest.
     */
    @Suppress("UNUSED_PARAMETER")
    fun end(name: String) = Trace.endSection()
}
