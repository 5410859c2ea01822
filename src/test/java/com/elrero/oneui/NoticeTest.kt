/*
 * Runs the notice screen end to end. The legacy front camera from storeCameraValues feeds face
 * detection. A camera2 camera "0" with a flash, and its torch on, lets the test see the torch
 * switched off on pause while the flashlight setting is on.
 */
package com.elrero.oneui

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import com.elrero.oneui.presentation.NoticeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

class NoticeTest : AppTest() {
    @Test
    fun noticeFollowsTheDistanceAndTurnsTheTorchOff() {
        grantCamera()
        storeCameraValues()
        runBlocking { graph.dataStoreManager.flashlight.set(true) }
        val cameras = app.getSystemService(CameraManager::class.java)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", characteristics)
        // The torch starts on, so the pause can be seen to turn it off.
        cameras.setTorchMode("0", true)

        val controller = Robolectric.buildActivity(NoticeActivity::class.java, NoticeActivity.createIntent(app)).setup()
        val notice = controller.get()
        assertTrue(shadowOf(notice).showWhenLocked)
        settleUntil { detectorOf(notice) != null }

        // A 200 px span counts as too close: the action is disabled and dimmed to 0.2, and the
        // close layout is shown.
        deliver(notice, face(200f))
        settleUntil { !notice.binding.buttonAction.isEnabled }
        assertEquals(View.VISIBLE, notice.binding.layoutClose.visibility)
        assertEquals(View.GONE, notice.binding.layoutOK.visibility)
        assertEquals(0.2f, notice.binding.buttonAction.alpha)

        // A 100 px span is far enough: the action is enabled again and the OK layout replaces the
        // close one.
        deliver(notice, face(100f))
        settleUntil { notice.binding.buttonAction.isEnabled }
        assertEquals(View.GONE, notice.binding.layoutClose.visibility)
        assertEquals(View.VISIBLE, notice.binding.layoutOK.visibility)

        val camera = cameraOf(notice)!!
        controller.pause()
        settleUntil { !shadowOf(cameras).getTorchMode("0") }
        // The camera closes while the notice is away and opens again when it returns.
        assertTrue(shadowOf(camera).isReleased)
        controller.resume()
        settleUntil { cameraOf(notice) != null }
        // Once the camera has reopened, the enabled action closes the notice.
        notice.binding.buttonAction.performClick()
        assertTrue(notice.isFinishing)
    }
}
