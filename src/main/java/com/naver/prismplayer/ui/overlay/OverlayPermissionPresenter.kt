/*
 * Shows the player as an overlay: it checks or asks for the draw-over-other-apps permission, asks
 * the player service to show the session, then closes the host activity. startOverlayRequest needs
 * a session id, then requestPermission either answers at once or opens the system settings screen.
 * When the screen is opened, the callback is kept in permissionResponse until the activity
 * forwards onActivityResult.
 */
package com.naver.prismplayer.ui.overlay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.naver.prismplayer.service.PlayerServices

open class OverlayPermissionPresenter(
    private val activity: Activity,
    private val sessionId: Int?
) : OverlayPermissionController() {

    override fun startOverlayRequest(
        targetView: View?,
        callback: (Throwable?) -> Unit
    ) {
        // Without a session there is nothing to show, so the caller gets an error and no
        // permission is requested.
        if (sessionId == null) {
            callback.invoke(Throwable("no session id"))
            return
        }
        requestPermission { granted ->
            if (granted) {
                PlayerServices.show(
                    activity.applicationContext,
                    sessionId,
                    BundleExtras.withTargetView(Bundle(), targetView)
                ) { _, t ->
                    // close the host activity without animation once the overlay is shown
                    if (t == null) {
                        activity.overridePendingTransition(0, 0)
                        activity.finish()
                    }
                    callback.invoke(t)
                }
            } else {
                callback.invoke(Throwable("no permission"))
            }
        }
    }

    override fun dismiss() {
        activity.finish()
    }

    /**
     * Pairs the request code with the pending callback between requestPermission and
     * onActivityResult; null means nothing is pending.
     */
    private var permissionResponse: Pair<Int, (Boolean) -> Unit>? = null

    override fun hasPermission(): Boolean {
        // Below Android M the overlay permission is granted at install, so this is true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(activity.baseContext)
    }

    override fun isInPictureInPictureMode(): Boolean {
        // False both when there is no session id and when the service does not report the session
        // as showing.
        return sessionId?.let { PlayerServices.isShowing(it) } ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionResponse?.let {

                // Only a result carrying the stored code is answered; the grant is read again
                // through hasPermission instead of from resultCode.
                if (requestCode == it.first) {
                    permissionResponse?.second?.invoke(hasPermission())
                    permissionResponse = null
                }
            }
        }
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun requestPermission(block: (Boolean) -> Unit) {
        if (hasPermission()) {
            block(true)
            return
        }

        val code = 444
        // A second request made before the result arrives replaces the earlier callback, which is
        // then never invoked.
        permissionResponse = code to block

        activity.startActivityForResult(
            Intent(
                "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:${activity.packageName}")
            ), code
        )
    }
}
