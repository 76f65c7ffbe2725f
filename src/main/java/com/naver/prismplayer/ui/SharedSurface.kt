package com.naver.prismplayer.ui

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.WeakHashMap

/**
 * One Surface for a SurfaceTexture, shared by several owners: each acquire needs a release, and
 * the last release frees the surface.
 */
class SharedSurface private constructor(private val texture: SurfaceTexture) : Surface(texture) {
    private var refCount = 0

    /**
     * Null once the surface is invalid. Each non-null result needs one matching release(reason).
     */
    fun acquire(reason: String?): Surface? = synchronized(surfaces) {
        if (!isValid) null else this.also { refCount++ }
    }

    fun release(reason: String?) = synchronized(surfaces) {
        // Releases past zero are ignored; e.g. two acquires and three releases free the surface
        // once.
        if (refCount > 0 && --refCount == 0) {
            surfaces.remove(texture)
            // This is Surface.release(). The entry goes first, so from() makes a new surface next
            // time.
            release()
        }
    }

    companion object {
        /**
         * Weak keys, so a texture its owner drops takes its entry with it.
         */
        private val surfaces = WeakHashMap<SurfaceTexture, SharedSurface>()

        /**
         * The surface already made for texture, or a new one; null once texture is released.
         */
        fun from(texture: SurfaceTexture): SharedSurface? = synchronized(surfaces) {
            if (texture.isReleased) return null
            // An invalid surface left in the map is replaced, not returned.
            surfaces[texture]?.takeIf { it.isValid } ?: SharedSurface(texture).also { surfaces[texture] = it }
        }
    }
}
