package com.naver.prismplayer.ui.overlay

import android.view.View

/**
 * Moves playback into a floating window once the draw-over-apps permission is granted.
 */
abstract class OverlayPermissionController {
    abstract fun startOverlayRequest(targetView: View?, callback: (Throwable?) -> Unit)
    abstract fun dismiss()
    abstract fun hasPermission(): Boolean
    abstract fun isInPictureInPictureMode(): Boolean
    /**
     * The host activity passes its results and its resume and pause calls on to these methods.
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int)
    abstract fun onResume()
    abstract fun onPause()
    abstract fun requestPermission(block: (Boolean) -> Unit)
}
