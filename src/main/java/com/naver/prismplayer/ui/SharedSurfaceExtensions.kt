/*
 * Reference-count helpers that acquire or release a surface only when it is a SharedSurface; any
 * other surface passes through untouched.
 */
package com.naver.prismplayer.ui

import android.graphics.SurfaceTexture
import android.view.Surface

internal val SurfaceTexture.sharedSurface: SharedSurface?
    get() = SharedSurface.from(this)

internal fun Surface.incrementRefCount(reason: String? = null): Surface? =
    if (this is SharedSurface) acquire(reason) else this

internal fun Surface.decrementRefCount(reason: String? = null) {
    this@decrementRefCount.let {
        if (it is SharedSurface) {
            it.release(reason)
        }
    }
}
