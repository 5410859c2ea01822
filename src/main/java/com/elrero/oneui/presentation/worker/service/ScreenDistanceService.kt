/*
 * Runs as a foreground service that checks once a minute, while the screen is on and unlocked, how
 * far the user's face is from the front camera, and shows a toast when the estimate is below 300.
 * onCreate shows the ongoing notification and starts a loop on the lifecycle scope that calls
 * startDetection, waits one second, then calls stopDetection. startDetection reads the camera's
 * focal length and view angles, then builds a face detector whose tracker turns the eye positions
 * into a distance. Detector and camera source are built and released on the main thread, and
 * checkResult is reached at most once per pass.
 */
package com.elrero.oneui.presentation.worker.service

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.hardware.Camera
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.OneUIActivity
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ra.AppSettings
import utils.CameraHolder
import utils.DeviceUtils
import utils.ThreadUtils
import kotlin.math.abs

class ScreenDistanceService : BaseService() {
    /**
     * Set in startDetection as 2·tan(horizontalViewAngle/2)·focalLength; for example, 60° and 4
     * give 2·0.577·4 ≈ 4.62, which then divides 63 in the horizontal formula.
     */
    var widthCm: Float = 0f
    var heightCm: Float = 0f
    var horizontalViewAngle: Float = 0f
    private var cameraSource: CameraSource? = null
    private var faceDetector: FaceDetector? = null
    /**
     * Keeps its last value when CameraHolder.open returns null, so the previous pass's optics are
     * reused.
     */
    var focalLength = 1f
    private val binder = LocalBinder()

    /**
     * Written by the tracker callback and reset from the loop coroutine on another thread, so
     * Volatile makes each write visible to the other side.
     */
    @Volatile
    private var distance = 0f
    var verticalViewAngle: Float = 0f
    lateinit var settings: AppSettings

    /**
     * Nulling both fields after release means a repeated call does nothing and the next pass
     * builds a fresh detector and camera source.
     */
    private fun stopDetection() {
        ThreadUtils.runOnMainThread {
            faceDetector?.release()
            cameraSource?.release()
            faceDetector = null
            cameraSource = null
        }
    }

    private fun startForegroundNotification() {
        startForeground(1002, buildNotification())
    }

    private fun startDetection() {
        // Resetting to 0 lets the tracker accept the first estimate of this pass, because onUpdate
        // only writes distance while it is 0.
        distance = 0f

        ThreadUtils.runOnMainThread {
            // Without camera permission nothing is built, so the pass ends without any estimate.
            if (DeviceUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                // This camera is opened only to read its parameters and is released before
                // CameraSource opens the front camera itself.
                val camera: Camera? = CameraHolder.open()
                if (camera != null) {
                    val parameters: Camera.Parameters = camera.parameters
                    focalLength = parameters.focalLength
                    horizontalViewAngle = parameters.horizontalViewAngle
                    verticalViewAngle = parameters.verticalViewAngle
                    widthCm =
                        (2 * Math.tan(Math.toRadians((horizontalViewAngle / 2).toDouble())) * focalLength).toFloat()
                    heightCm =
                        (2 * Math.tan(Math.toRadians((verticalViewAngle / 2).toDouble())) * focalLength).toFloat()

                    camera.stopPreview()
                    camera.release()
                }
                faceDetector = FaceDetector.Builder(this)
                    .setTrackingEnabled(true)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .setMode(FaceDetector.ACCURATE_MODE)
                    .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                    .build()

                faceDetector?.let { detector ->
                    detector.setProcessor(
                        LargestFaceFocusingProcessor(
                            detector,
                            object : Tracker<Face>() {
                                override fun onMissing(detections: Detector.Detections<Face>) {
                                    super.onMissing(detections)
                                }

                                override fun onUpdate(
                                    detections: Detector.Detections<Face>,
                                    face: Face,
                                ) {
                                    super.onUpdate(detections, face)
                                    // With fewer than two landmarks both eye positions cannot be
                                    // read, so the frame is skipped and distance stays 0.
                                    if (face.landmarks.size < 2) return
                                    // Landmark list: index 1 is the left eye, index 0 the right eye
                                    val leftEye = face.landmarks[1].position
                                    val rightEye = face.landmarks[0].position
                                    val distanceLeftRight = abs(leftEye.x - rightEye.x)
                                    val distanceTopBottom = abs(leftEye.y - rightEye.y)
                                    // Uses whichever axis has the larger eye separation; with dx
                                    // 100, dy 20, focalLength 4 and widthCm 4.62 it gives
                                    // 4·(63/4.62)·(1024/100) ≈ 558.5, which is too far for a
                                    // toast.
                                    val localDistance = if (distanceLeftRight >= distanceTopBottom) {
                                        //Theo chieu ngang
                                        focalLength * (63 / widthCm) * (1024 / distanceLeftRight)
                                    } else {
                                        //Theo chieu doc
                                        focalLength * (63 / heightCm) * (1024 / distanceTopBottom)
                                    }
                                    if (distance == 0f) {//chi lay gia tri phat hien dau tien
                                        distance = localDistance
                                        checkResult()
                                    }
                                }

                            })
                    )
                    cameraSource = CameraSource.Builder(this, detector)
                        .setFacing(CameraSource.CAMERA_FACING_FRONT)
                        .setRequestedFps(30f)
                        .build()
                    cameraSource?.start()
                }
            }
        }
    }

    private fun checkResult() {
        Log.d("DebugTag", " go to checkResult" + distance)

        // A distance of 0 means no face was measured, so it is excluded along with every value of
        // 300 or more.
        if (distance > 0 && distance < 300) {
            // The toast is posted to the main dispatcher because this method runs from the
            // detector's callback.
            lifecycleScope.launch(Dispatchers.Main) {
                DeviceUtils.showToast(this@ScreenDistanceService, R.string.phone_is_too_close)
            }
        }
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, OneUIActivity::class.java)
        // From Android S on, a PendingIntent must state its mutability, so FLAG_MUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions.
        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flag)

        val channelId = getString(R.string.channel_id)
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.service_is_running))
            .setSmallIcon(R.drawable.ic_app_notification)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setChannelId(channelId)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(pendingIntent)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
        lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                Log.d("DebugTag", " go to onCreate")
                // The wait comes before the check, so the first detection runs one minute after
                // creation.
                delay(60000)
                if (DeviceUtils.isScreenOn(this@ScreenDistanceService) && !DeviceUtils.isKeyguardLocked(
                        this@ScreenDistanceService
                    )
                ) {
                    startDetection()
                    // Gives the detector one second to report a face before everything is
                    // released.
                    delay(1000)
                    stopDetection()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a detection that the cancelled loop left running.
        stopDetection()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }
}
