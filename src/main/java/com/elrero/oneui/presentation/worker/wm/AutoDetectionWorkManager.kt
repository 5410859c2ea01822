/*
 * Uses the front camera for a few seconds to estimate how far the user's face is from the screen,
 * and opens a warning screen when the face is close. doWork stops early when the screen is off or
 * locked, when camera permission is missing, or when detection is disabled in the data store. It
 * then promotes itself to a foreground worker and turns the stored field-of-view angles and focus
 * value into sensor sizes. A largest-face tracker updates a shared distance from the spacing
 * between the eyes while the camera runs for three seconds. The camera and detector are then
 * released, and the last distance seen decides whether the notice is shown.
 */
package com.elrero.oneui.presentation.worker.wm

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.bluechip.screen.distance.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor
import com.google.firebase.analytics.FirebaseAnalytics
import com.elrero.oneui.presentation.NoticeActivity
import com.elrero.oneui.presentation.OneUIActivity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import datastore.DataStoreManager
import logging.Logs
import utils.DeviceUtils
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.tan

class AutoDetectionWorkManager @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val dataStoreManager: DataStoreManager,
    private val firebaseAnalytics: FirebaseAnalytics
) : CoroutineWorker(context, workerParams) {

    val appContext = context

    /**
     * Tracking and all landmarks are enabled because onUpdate reads eye positions from
     * face.landmarks, and classification is off because no eye-open or smile values are used.
     */
    private val detector: FaceDetector by lazy {
        FaceDetector.Builder(appContext)
            .setTrackingEnabled(true)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setMode(FaceDetector.ACCURATE_MODE)
            .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
            .build()
    }

    /**
     * Frames come from the front camera at a requested 30 fps. Because this is lazy, the camera is
     * first built at cameraSource.start(), which runs only after all the early-exit checks in
     * doWork.
     */
    private val cameraSource: CameraSource by lazy {
        CameraSource.Builder(appContext, detector)
            .setFacing(CameraSource.CAMERA_FACING_FRONT)
            .setRequestedFps(30.0f)
            .build()
    }

    /**
     * Builds the ongoing notification that setForeground needs, and tapping it opens
     * OneUIActivity.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val intent = Intent(appContext, OneUIActivity::class.java)
        // From Android 12 (S) a PendingIntent must declare mutability, so FLAG_MUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(appContext, 0, intent, flag)
        val channel = appContext.getString(R.string.channel_id)
        val title = appContext.getString(R.string.app_name)
        val body = appContext.getString(R.string.service_is_running)
        val notification = NotificationCompat.Builder(appContext, channel)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_empty_notification)
            .setOngoing(true)
            .setChannelId(channel)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(pendingIntent)
            .build()

        // When DeviceUtils.needsForegroundType() is true, the camera foreground service type is
        // declared, which newer Android versions require before a foreground worker may use the
        // camera. Both branches use id 1001.
        return if (DeviceUtils.needsForegroundType()) {
            ForegroundInfo(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA)
        } else {
            ForegroundInfo(1001, notification)
        }
    }

    /**
     * Only a strictly positive distance below 30 opens NoticeActivity, so the 0 left when no face
     * was tracked never triggers it. For example, 25.4 shows the notice, while 30 or 55.9 do not.
     */
    private fun showNoticeIfClose(distance: Float) {
        Logs.log("RAM_TAG distanceScreen $distance")
        if (distance > 0 && distance < 30) {
            appContext.startActivity(NoticeActivity.createIntent(appContext))
        }
    }

    override suspend fun doWork(): Result {
        val forceRun = workerParams.inputData.getBoolean("DEBUG", false)
        Logs.log("RAM_TAG doWork $forceRun")
        // A screen that is off or locked returns success, so a skipped run is not reported to
        // WorkManager as an error.
        if (!DeviceUtils.isScreenOn(appContext) || DeviceUtils.isKeyguardLocked(appContext)) {
            Logs.log("RAM_TAG doWork screen off or locked")
            return Result.success()
        }

        // Missing camera permission and a disabled setting both return failure, so the run is
        // reported as failed, not skipped.
        if (!DeviceUtils.hasPermission(appContext, Manifest.permission.CAMERA)) {
            Logs.log("RAM_TAG no permission")
            return Result.failure()
        }

        val enabled = dataStoreManager.detectionEnabled().read()
        if (!enabled) {
            Logs.log("RAM_TAG doWork not enable")
            return Result.failure()
        }

        // This must come before cameraSource.start(), so the camera is only opened once the
        // foreground notification is showing.
        setForeground(createForegroundInfo())

        val angleX = dataStoreManager.angleX().read()
        val angleY = dataStoreManager.angleY().read()
        val focusValue = dataStoreManager.focusValue().read()
        // Sensor size is 2·tan(angle/2)·focus. For example, angleX 60 and focusValue 4 give
        // 2·tan(30°)·4 ≈ 4.62.
        val sensorX = (2.0 * tan(Math.toRadians(angleX / 2.0)) * focusValue).toFloat()
        val sensorY = (2.0 * tan(Math.toRadians(angleY / 2.0)) * focusValue).toFloat()
        Logs.log("RAM_TAG doWork setProcessor  focusValue: $focusValue  sensorX $sensorX  sensorY : $sensorY")
        // The tracker callback writes this while the camera runs, and it is read after the delay.
        // It stays 0 if no face with at least two landmarks was seen.
        var distance = 0f

        // LargestFaceFocusingProcessor hands only the largest face to this tracker, so the
        // distance always reflects a single face.
        detector.setProcessor(
            LargestFaceFocusingProcessor(
                detector,
                object : Tracker<Face>() {
                    override fun onMissing(detections: Detector.Detections<Face>) {
                        super.onMissing(detections)
                    }

                    override fun onUpdate(
                        detections: Detector.Detections<Face>,
                        face: Face
                    ) {
                        super.onUpdate(detections, face)
                        // Faces with fewer than two landmarks leave distance unchanged, because
                        // indexes 0 and 1 are read below.
                        if (face.landmarks.size < 2) return
                        // landmark index 1 is the left eye, index 0 the right eye
                        val landmarkLeft = face.landmarks[1].position
                        val landmarkRight = face.landmarks[0].position
                        val xf = abs(landmarkLeft.x - landmarkRight.x)
                        val yf = abs(landmarkLeft.y - landmarkRight.y)
                        // The larger of the horizontal and vertical eye gaps chooses which sensor
                        // size is used. For example, sensorX 4.62, focusValue 4 and xf 100 give
                        // (63/4.62)·4·10.24 ≈ 558.6, which becomes ≈ 55.9 after the division by
                        // 10.
                        distance = if (xf >= yf) {
                            (63 / sensorX) * focusValue * (1024 / xf)
                        } else {
                            (63 / sensorY) * focusValue * (1024 / yf)
                        }
                        distance /= 10
                    }
                })
        )

        // A failure to start the camera is only logged. The worker still waits and releases, and
        // distance stays 0, so no notice follows.
        try {
            cameraSource.start()
        } catch (e: Exception) {
            Logs.log("RAM_TAG cannot start camera")
        }
        // Detection runs for three seconds. The finally block releases the camera and detector
        // even if the coroutine is cancelled during the delay.
        try {
            delay(3000L)
        } finally {
            cameraSource.release()
            detector.release()
        }
        // Only the last distance computed during the window is checked.
        showNoticeIfClose(distance)
        Logs.log("RAM_TAG done")
        return Result.success()
    }
}
