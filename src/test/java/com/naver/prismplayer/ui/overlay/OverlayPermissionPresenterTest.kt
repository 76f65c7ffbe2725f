/*
 * Checks OverlayPermissionPresenter in three steps. Without a session id the callback gets an
 * error. With an id and no overlay permission, it opens the system permission screen for a result.
 * Once the permission is granted, the result moves it into picture-in-picture mode and finishes
 * the activity.
 */
package com.naver.prismplayer.ui.overlay

import android.app.Activity
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class OverlayPermissionPresenterTest {

    @Test
    fun grantedPermissionMovesTheSessionToTheFloatingPlayer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val errors = mutableListOf<Throwable?>()
        OverlayPermissionPresenter(activity, null).startOverlayRequest(null) { errors += it }
        assertEquals("no session id", errors.single()?.message)

        ShadowSettings.setCanDrawOverlays(false)
        val presenter = OverlayPermissionPresenter(activity, 7)
        // 7 is the session id here.
        presenter.startOverlayRequest(null) { errors += it }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        // This is the request code the presenter is expected to use and then match in
        // onActivityResult.
        assertEquals(444, request.requestCode)
        assertFalse(presenter.isInPictureInPictureMode())

        ShadowSettings.setCanDrawOverlays(true)
        // The result code is RESULT_CANCELED, yet success is expected, because the permission is
        // now granted.
        presenter.onActivityResult(444, Activity.RESULT_CANCELED)
        assertEquals(2, errors.size)
        // The second callback gets null, meaning no error.
        assertNull(errors.last())
        assertTrue(presenter.isInPictureInPictureMode())
        assertTrue(activity.isFinishing)
    }
}
