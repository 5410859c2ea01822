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
import fa.CameraHolder
import fa.DeviceUtils
import fa.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ra.AppSettings
import kotlin.math.abs

class ScreenDistanceService : BaseService() {
    var widthCm: Float = 0f
    var heightCm: Float = 0f
    var horizontalViewAngle: Float = 0f
    private var faceTracker: h6.a_2? = null
    private var faceDetector: i6.c_2? = null
    var focalLength = 1f
    private val binder = LocalBinder()

    /**
     * Marked volatile because it is reset on the loop's IO thread and written from the detection
     * callbacks.
     */
    @Volatile
    private var distance = 0f
    var verticalViewAngle: Float = 0f
    lateinit var settings: AppSettings

    private fun stopDetection() {
        ThreadUtils.runOnUiThread {
            faceDetector?.d()
            faceTracker?.a()
            faceDetector = null
            faceTracker = null
        }
    }

    private fun startForegroundNotification() {
        // The id passed to startForeground must not be 0.
        startForeground(1002, buildNotification())
    }

    private fun startDetection() {
        distance = 0f

        ThreadUtils.runOnUiThread {
            if (DeviceUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                val camera: Camera? = CameraHolder.getCamera()
                if (camera != null) {
                    val parameters: Camera.Parameters = camera.getParameters()
                    focalLength = parameters.getFocalLength()
                    horizontalViewAngle = parameters.getHorizontalViewAngle()
                    verticalViewAngle = parameters.getVerticalViewAngle()
                    // This is 2·tan(angle/2)·focalLength: a 90° angle with focalLength 4 gives 8.
                    // Without a camera, the previous values stay, starting at 0 and 1.
                    widthCm =
                        (2 * Math.tan(Math.toRadians((horizontalViewAngle / 2).toDouble())) * focalLength).toFloat()
                    heightCm =
                        (2 * Math.tan(Math.toRadians((verticalViewAngle / 2).toDouble())) * focalLength).toFloat()

                    // Only the parameters read above are kept; the camera is released before the
                    // detector is built.
                    camera.stopPreview()
                    camera.release()
                }
                faceDetector = i6.c_2.a_2(this)
                    .e(true)
                    .b(1)
                    .c(1)
                    .d(0)
                    .a()

                faceDetector?.let { detector ->
                    detector.f(
                        i6.e_2(
                            detector,
                            object : h6.f_2<i6.b_2>() {
                                override fun b(detections: h6.b_2.a_2<i6.b_2>) {
                                    super.b(detections)
                                }

                                override fun d(
                                    detections: h6.b_2.a_2<i6.b_2>,
                                    face: i6.b_2,
                                ) {
                                    super.d(detections, face)
                                    // Landmark list: index 1 is the left eye, index 0 the right eye
                                    val leftEyeLandmark = face.b()[1]
                                    val rightEyeLandmark = face.b()[0]
                                    val leftEye = leftEyeLandmark.a()
                                    val rightEye = rightEyeLandmark.a()
                                    val distanceLeftRight = abs((leftEye.x - rightEye.x))
                                    val distanceTopBottom = abs((leftEye.y - rightEye.y))
                                    // Example: focalLength 4 and widthCm 8 with eyes 128 px apart
                                    // gives 4 × (63 / 8) × (1024 / 128) = 252. That is under 300,
                                    // so the toast shows.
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
                    faceTracker = h6.a_2.a_3(this, detector)
                        .b(1)
                        .c(30f)
                        .a()
                    faceTracker?.b()
                }
            }
        }
    }

    private fun checkResult() {
        Log.d("DebugTag", " go to checkResult" + distance)

        // Both bounds are exclusive, and the toast is posted to the main thread.
        if (distance > 0 && distance < 300) {
            lifecycleScope.launch(Dispatchers.Main) {
                DeviceUtils.showToast(this@ScreenDistanceService, R.string.phone_is_too_close)
            }
        }
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, OneUIActivity::class.java)
        // From Android 12 on, a PendingIntent must declare whether it is mutable.
        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flag)

        val channelId = getString(R.string.channel_id)
        val notification = NotificationCompat.Builder(this, channelId)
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
        return notification
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
        lifecycleScope.launch(Dispatchers.IO) {
            // Every cycle waits 60 s first. It then runs detection for 1 s, and only while the
            // screen is on and the keyguard is not locked.
            while (isActive) {
                Log.d("DebugTag", " go to onCreate")
                delay(60000)
                if (DeviceUtils.isScreenOn(this@ScreenDistanceService) && !DeviceUtils.isKeyguardLocked(
                        this@ScreenDistanceService
                    )
                ) {
                    startDetection()
                    delay(1000)
                    stopDetection()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }
}
