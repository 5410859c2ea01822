/*
 * Drives the dashboard through one session: detection switched on at first launch, distances read
 * from delivered faces, a one-off check, camera release on pause and on leaving, and back presses
 * until the activity finishes. Two shorter tests check the injected objects and the exit when no
 * camera can be read.
 */
package com.elrero.oneui

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.work.WorkManager
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.feature.dashboard.DashboardFragment
import com.elrero.oneui.presentation.worker.wm.AutoDetectionWorkManager
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DashboardTest : AppTest() {
    @Test
    fun dashboardShowsTheDistanceOfTheDeliveredFace() {
        grantCamera()
        storeCameraValues()
        val controller = launch()
        val activity = controller.get()
        // as? keeps waiting while the screen shown is not yet the dashboard or its detector still
        // lacks a processor.
        settleUntil { (activity.screen() as? DashboardFragment)?.let { detectorOf(it) } != null }
        val dashboard = activity.screen() as DashboardFragment
        val distance = activity.findViewById<TextView>(R.id.tvDistance)
        val status = activity.findViewById<TextView>(R.id.distanceStatus)

        // The first launch turns detection on and marks the setup done.
        settleUntil { activity.findViewById<Switch>(R.id.switchDetection).isChecked }
        assertTrue(runBlocking { graph.dataStoreManager.setupDone().get() })

        // Eyes 200 px apart at focal length 4 and 60°: 4 · 63 / 4.62 · 1024 / 200 / 10 ≈ 27.9 cm.
        deliver(dashboard, face(200f))
        settleUntil { distance.text == app.getString(R.string.phone_is_too_close) }
        assertEquals(app.getString(R.string.phone_is_too_close_description), status.text)
        assertEquals(View.VISIBLE, status.visibility)

        // Half the eye span doubles the distance: 27.9 × 2 ≈ 55.8, shown as 56 cm.
        deliver(dashboard, face(100f))
        settleUntil { distance.text == "56 cm" }
        assertEquals(app.getString(R.string.phone_is_ok_description), status.text)

        // A face whose eyes weren't found is passed over.
        deliver(dashboard, face(0f))
        // An empty delivery loses the face, which brings the no-detection text and hides the
        // status.
        deliver(dashboard)
        settleUntil { distance.text == app.getString(R.string.no_detection) }
        assertEquals(View.GONE, status.visibility)

        // Beside the periodic check, the refresh button asks for one more.
        val checks = { WorkManager.getInstance(app).getWorkInfosByTag(AutoDetectionWorkManager::class.java.name).get().size }
        // WorkManager tags each request with its worker class name; with no schedulers, queued
        // checks stay and can be counted.
        val scheduled = checks()
        activity.findViewById<View>(R.id.btnCheck).performClick()
        assertEquals(scheduled + 1, checks())

        // Each pause closes the camera that the next resume opens again, and so does leaving.
        settleUntil { cameraOf(dashboard) != null }
        val camera = cameraOf(dashboard)!!
        controller.pause().resume()
        // The camera is compared by identity, so only a newly opened instance ends the wait.
        settleUntil { cameraOf(dashboard).let { it != null && it !== camera } }
        assertTrue(shadowOf(camera).isReleased)
        val reopened = cameraOf(dashboard)!!

        activity.findViewById<View>(R.id.menuSetting).performClick()
        assertEquals(R.id.settingFragment, activity.navController.currentDestination?.id)
        // Opening settings leaves the dashboard, which must release the camera it reopened.
        settleUntil { shadowOf(reopened).isReleased }
        activity.onBackPressedDispatcher.onBackPressed()
        // Settling brings the dashboard back; a second back press on that start destination
        // finishes the activity.
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dashboardIsInjectedFromTheAppsGraph() {
        grantCamera()
        storeCameraValues()
        val activity = start()
        settle()
        val dashboard = activity.screen() as DashboardFragment
        // The fragment's factory is the graph's single instance, while its default provider
        // factory is still Hilt's.
        assertSame(graph.injectedFactory, dashboard.factory)
        assertSame(activity, dashboard.listener)
        assertTrue(dashboard.defaultViewModelProviderFactory is HiltViewModelFactory)
        assertSame(graph.dataStoreManager, dashboard.viewModel.cameraInfo())
    }

    @Test
    fun withNoCameraToReadTheDashboardExits() {
        // The camera is granted, but there is no front camera and no stored values, so the
        // dashboard can't read its camera and the activity finishes.
        grantCamera()
        val activity = start()
        settleUntil { activity.isFinishing }
    }
}
