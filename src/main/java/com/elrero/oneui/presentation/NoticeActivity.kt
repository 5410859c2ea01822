/*
 * Warns when the user's face is too close to the front camera. On resume it loads the stored focal
 * length and view angles. If the stored focal length is zero, it reads and saves them from the
 * camera first. It then starts a face detector whose tracker turns the eye spacing into a distance
 * and posts it to the view model. A debounced collector of that distance switches between the
 * close and OK layouts and enables or disables the close button.
 */
package com.elrero.oneui.presentation

import android.Manifest.permission.CAMERA
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor
import com.elrero.oneui.databinding.ActivityNoticeBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import torch.Flashlight
import utils.CameraHolder
import utils.ThreadUtils
import utils.collectDebounced
import utils.hasPermission
import window.WindowHelper
import kotlin.math.abs

class NoticeActivity : BaseActivity<ActivityNoticeBinding>(ActivityNoticeBinding::inflate) {
    val viewModel: NoticeViewModel by viewModels()

    private val detector by lazy {
        FaceDetector.Builder(this)
            .setTrackingEnabled(true)
            .setMode(FaceDetector.ACCURATE_MODE)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
            .build()
    }

    /**
     * Built on first access, which may come from startDetection, onPause or onDestroy. It feeds
     * front-camera frames at 30 fps to detector.
     */
    private val cameraSource by lazy {
        CameraSource.Builder(this, detector)
            .setFacing(CameraSource.CAMERA_FACING_FRONT)
            .setRequestedFps(30.0f)
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpWindow()
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            // Loading starts 200 ms after resume, inside lifecycleScope, so destroying the
            // activity during the wait cancels it.
            delay(200)
            // The reader returns the stored values as a Triple in the order focal length,
            // horizontal angle, vertical angle, and onComplete destructures them in that order.
            viewModel.loadReadings(
                reader = {
                    val focalLength = viewModel.dataStoreManager.firstParam().read()
                    val horizontalAngle = viewModel.dataStoreManager.secondParam().read()
                    val verticalAngle = viewModel.dataStoreManager.thirdParam().read()
                    Triple(focalLength, horizontalAngle, verticalAngle)
                },
                onComplete = { (focalLength, horizontalAngle, verticalAngle) ->
                    if (focalLength == 0.0F) {
                        // A stored focal length of exactly 0.0F means no saved parameters, so the
                        // camera is opened once to read them. If CameraHolder.open() yields null,
                        // nothing is saved and detection does not start.
                        CameraHolder.open()?.also { camera ->
                            val parameters = camera.parameters
                            // These shadow the stored values, so detection uses the freshly read
                            // parameters.
                            val focalLength = parameters.focalLength
                            val horizontalAngle = parameters.horizontalViewAngle
                            val verticalAngle = parameters.verticalViewAngle

                            viewModel.saveCameraParam(focalLength, horizontalAngle, verticalAngle)

                            // The camera is stopped and released before startDetection starts the
                            // camera source on the front camera.
                            camera.stopPreview()
                            camera.release()

                            startDetection(focalLength, horizontalAngle, verticalAngle)
                        }
                    } else {
                        startDetection(focalLength, horizontalAngle, verticalAngle)
                    }
                })
        }

        binding.buttonAction.setOnClickListener { onCloseClick() }

        runInScope {
            viewModel.distanceFlow.collectDebounced(collector = { distanceCm ->
                val isTooClose = distanceCm > 0f && distanceCm < 30f
                val isFaceLost = distanceCm < 0f
                when {
                    // Both bounds are strict. A reading of 25 lands here, while 0 and 45 fall to
                    // the else branch.
                    isTooClose -> {
                        binding.layoutClose.visibility = View.VISIBLE
                        binding.layoutOK.visibility = View.GONE
                        binding.buttonAction.isEnabled = false
                        binding.buttonAction.alpha = 0.2f
                    }

                    // Negative readings come from onMissing. This branch sets the same state as
                    // else, so losing the face lets the user close again.
                    isFaceLost -> {
                        binding.layoutClose.visibility = View.GONE
                        binding.layoutOK.visibility = View.VISIBLE
                        binding.buttonAction.isEnabled = true
                        binding.buttonAction.alpha = 1f
                    }

                    else -> {
                        binding.layoutClose.visibility = View.GONE
                        binding.layoutOK.visibility = View.VISIBLE
                        binding.buttonAction.isEnabled = true
                        binding.buttonAction.alpha = 1f
                    }
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume starts the camera source again.
        cameraSource.stop()
        // While paused, each true value of the flashlight flag calls Flashlight.disable.
        // collectLatest drops work for an older value when a newer one arrives.
        runInScope {
            viewModel.dataStoreManager.flashlight.flow.collectLatest {
                if (it) Flashlight.disable(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The release goes through ThreadUtils.runOnMainThread, the same way startDetection starts
        // the source.
        ThreadUtils.runOnMainThread { cameraSource.release() }
    }

    private fun startDetection(
        focalLength: Float,
        horizontalAngle: Float,
        verticalAngle: Float,
    ) {
        // Without CAMERA permission nothing happens: no processor is set, the source is not
        // started and the distance never updates.
        if (hasPermission(CAMERA)) {
            // eyeSpacing is an Int, but dividing it by the Float shoot values gives Float
            // division.
            val eyeSpacing = 63

            val verticalViewAngleRadian = Math.toRadians((verticalAngle / 2f).toDouble())
            val horizontalViewAngleRadian = Math.toRadians((horizontalAngle / 2f).toDouble())

            // tan of the half angle times 2 times the focal length gives the full extent. Example:
            // a horizontal angle of 60 and a focal length of 4 give tan(30°)·2·4 ≈ 4.62.
            val verticalShoot = (Math.tan(verticalViewAngleRadian) * 2 * focalLength).toFloat()
            val horizontalShoot = (Math.tan(horizontalViewAngleRadian) * 2 * focalLength).toFloat()

            // LargestFaceFocusingProcessor hands this tracker only the largest face, so the
            // distance follows one face at a time.
            detector.setProcessor(LargestFaceFocusingProcessor(detector, object :
                Tracker<Face>() {
                override fun onMissing(detections: Detector.Detections<Face>) {
                    super.onMissing(detections)
                    // The collector in onResume treats -1 as the face-lost case.
                    viewModel.updateDistance(-1f)
                }

                override fun onUpdate(
                    detections: Detector.Detections<Face>,
                    face: Face,
                ) {
                    super.onUpdate(detections, face)

                    // Relies on landmarks being enabled on the detector; a face with fewer than
                    // two landmarks is skipped.
                    if (face.landmarks.size < 2) return
                    val leye = face.landmarks[1].position
                    val reye = face.landmarks[0].position
                    val disX = abs(leye.x - reye.x)
                    val disY = abs(leye.y - reye.y)

                    // Distance estimate from the eye spacing along the larger axis
                    val distance: Float
                    // The larger eye offset is used so a tilted head still gives a usable spacing.
                    // Example: focal 4, horizontalShoot 4.62, disX 200 gives
                    // 4·(63/4.62)·(1024/200) ≈ 279.
                    if (disX >= disY) {
                        // The result is inversely proportional to the eye offset. Doubling disX
                        // from 200 to 400 halves the estimate from about 279 to about 140.
                        distance = focalLength * (eyeSpacing / horizontalShoot) * (1024 / disX)
                    } else {
                        distance = focalLength * (eyeSpacing / verticalShoot) * (1024 / disY)
                    }

                    // Each update replaces the view model's distance, and the UI sees it through
                    // the debounced flow.
                    viewModel.updateDistance(distance)
                }
            }))

            // The source is started on every resume that reaches this point, and onPause stops it.
            ThreadUtils.runOnMainThread { cameraSource.start() }
        }
    }

    private fun onCloseClick() {
        // The collector enables this button only while the face is not too close.
        finish()
    }

    private fun setUpWindow() {
        WindowHelper.of(this).setup()
    }

    companion object {
        /**
         * ACTION_MAIN with FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this screen.
         * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking a new
         * one.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setClass(context, NoticeActivity::class.java)
            return intent
        }
    }
}
