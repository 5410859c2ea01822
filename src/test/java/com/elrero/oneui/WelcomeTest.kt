/*
 * Robolectric tests for the welcome screen's camera permission flow. askAndAnswer starts the app
 * and installs a listener that counts onPermissionDenied calls. It then taps the permission button
 * and answers the request with a grant or denial after an optional delay. The tests check the
 * destination, the dialog and the count. An immediate denial brings up a dialog offering the app
 * settings, while a denial after 400 ms goes straight to the listener with no dialog.
 */
package com.elrero.oneui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.OneUIActivity
import com.elrero.oneui.presentation.feature.welcome.WelcomeFragment
import listener.WelcomeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class WelcomeTest : AppTest() {
    /**
     * JUnit builds a new test instance per method, so this count starts at 0 in every test.
     */
    private var denials = 0

    /** Starts without the permission, taps the button and answers the request after [wait] ms. */
    private fun askAndAnswer(grant: Boolean, wait: Long = 0): OneUIActivity {
        val activity = start()
        // A visible warning shows the app started without the camera permission.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcomeWarningContainer).visibility)
        (activity.screen() as WelcomeFragment).listener = object : WelcomeListener {
            override fun onPermissionDenied() {
                denials++
            }
        }
        // The listener is swapped in before the click, so both denial paths reach the counter.
        activity.findViewById<View>(R.id.permissionButton).performClick()
        // Only the request is shown; nothing else opens over it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // nextStartedActivity removes what it returns from the queue, so null here proves only the
        // permission request was started.
        assertNull(shadowOf(activity).nextStartedActivity)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The time between the request and its answer separates a quick denial (dialog) from a
        // slow one (reported).
        Thread.sleep(wait)
        // Granting before delivering the result keeps any later permission check consistent with
        // the result passed.
        if (grant) grantCamera()
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        settle()
        return activity
    }

    @Test
    fun grantingGoesToTheDashboard() {
        storeCameraValues()
        assertEquals(R.id.dashboardFragment, askAndAnswer(grant = true).navController.currentDestination?.id)
    }

    @Test
    fun quickDenialOffersTheAppSettings() {
        storeCameraValues()
        val activity = askAndAnswer(grant = false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.permission), shadowOf(dialog).title)
        // A quick denial reaches the listener only once the dialog's positive button is pressed,
        // which also opens the app details settings.
        assertEquals(0, denials)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(1, denials)

        // Granted there, coming back completes the onboarding and moves on.
        grantCamera()
        // The settings screen returns RESULT_CANCELED even though the permission is now granted,
        // so moving on shows the screen rechecks the permission itself.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
        assertTrue(graph.dataStoreManager.onboardingDone().getBlocking())
    }

    @Test
    fun slowDenialIsReported() {
        askAndAnswer(grant = false, wait = 400)
        // No dialog was shown in this test, which proves a slow denial skips the settings offer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(1, denials)
    }

    @Test
    fun withThePermissionWelcomeMovesOnByItself() {
        // With the permission held from the start, welcome navigates without any tap.
        grantCamera()
        storeCameraValues()
        val activity = start()
        settle()
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
    }
}
