/*
 * Shows an estimated distance between the user's face and the phone, worked out live from the
 * front camera. On resume it loads the saved focal length and view angles, or reads them once from
 * an opened camera and saves them, then builds a face detector and camera source.
 * FaceDetectionListener turns the largest face's landmark spacing into a distance and pushes it to
 * DashboardViewModel, and onDataReady turns that flow into text. The camera source is released on
 * pause and on view destruction, so each resume builds a fresh one.
 */
package com.elrero.oneui.presentation.feature.dashboard

import android.Manifest
import android.annotation.SuppressLint
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import callback.ExitListener
import com.bluechip.screen.distance.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor
import com.elrero.oneui.databinding.DashboardFragmentBinding
import com.elrero.oneui.presentation.base.OneUIViewModel
import kotlin.math.abs
import kotlin.math.tan
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.CameraHolder
import utils.DeviceUtils
import utils.TaskUtils
import utils.collectDebounced

class DashboardFragment : DashboardHiltFragment<DashboardFragmentBinding>(DashboardFragmentBinding::inflate) {

    val viewModel by viewModels<DashboardViewModel>()
    private val oneUIViewModel by activityViewModels<OneUIViewModel>()

    /**
     * Set by startFaceDistanceDetection and cleared in onDestroyView.
     */
    private var faceDetector: FaceDetector? = null
    private var cameraSource: CameraSource? = null
    private var scale = 1f

    /**
     * Must be assigned before a back press or a failed camera open, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: ExitListener

    override fun initViews() {
        binding.appBarExpand.toolbar.setupToolbar()


        with(binding) {
            appBarExpand.menuSetting.visibility = View.VISIBLE
            appBarExpand.menuSetting.setOnClickListener(::onSettingClick)
            btnCheck.setOnClickListener(::onRefreshClick)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher
            .addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        listener.onExit()
                    }
                }
            )
        // On first launch the setup flag is stored and detection is switched on. The flag is read
        // blocking here, so this runs once per install, not once per fragment.
        if (!oneUIViewModel.setupDone().getBlocking()) {
            lifecycleScope.launch {
                oneUIViewModel.setupDone().set(true)
                viewModel.updateChecked(true)
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onDataReady() {
        // Keeps the switch in step with the stored checked state.
        launchInLifecycle {
            viewModel.checkedState().asFlow().collectLatest {
                binding.switchDetection.isChecked = it
            }
        }

        launchInLifecycle {
            viewModel.distanceFlow().collectDebounced {
                // Sorts readings into three cases: between 0 and 30 means too close, negative
                // means no face, and anything else shows a number. For example, 42.6 shows "43
                // cm", and exactly 0 also lands in the last branch as "0 cm".
                if (it > 0F && it < 30F) {
                    binding.tvDistance.text = getString(R.string.phone_is_too_close)
                    binding.distanceStatus.text = getString(R.string.phone_is_too_close_description)
                } else if (it < 0F) {
                    binding.tvDistance.text = getString(R.string.no_detection)
                } else {
                    binding.tvDistance.text = String.format("%.0f", it) + " cm"
                    binding.distanceStatus.text = getString(R.string.phone_is_ok_description)
                }
                // Hides the status line for 0 and for the -1 sent when no face is found, so status
                // text from an older reading is not left on screen.
                binding.distanceStatus.visibility = if (it > 0F) View.VISIBLE else View.GONE
            }
        }

        launchInLifecycle {
            // Hides the ad container only. Nothing here shows it again when the value is false.
            viewModel.adsRemoved().asFlow().collectLatest {
                if (it) {
                    binding.nativeAdContainer.visibility = View.GONE
                }
            }
        }
    }

    override fun initObservers() {}

    override fun onResume() {
        super.onResume()
        // A stored focal length of 0 means no camera info has been saved yet, so the camera is
        // opened once to read it.
        viewModel.fetch(
            query = {
                val f = viewModel
                    .cameraInfo()
                    .focalLength()
                    .get()

                val h = viewModel
                    .cameraInfo()
                    .horizontalAngle()
                    .get()

                val v = viewModel
                    .cameraInfo()
                    .verticalAngle()
                    .get()

                Triple(f, h, v)
            },
            onFetched = { triple ->
                if (triple.first ==0F){
                    Log.d("JaneRoe", " go to starrt  firsst  ")

                    // If no camera can be opened, the screen is exited instead of starting
                    // detection.
                    val camera = CameraHolder.open()
                    if(camera!=null){
                        val parameters: Camera.Parameters = camera.parameters
                        val focalLength = parameters.focalLength
                        val hAngle = parameters.horizontalViewAngle
                        val vAngle = parameters.verticalViewAngle

                        viewModel.saveCameraInfo(focalLength, hAngle, vAngle)
                        // The legacy Camera API lets only one client hold a camera, so this one is
                        // released before CameraSource opens the front camera.
                        camera.stopPreview()
                        camera.release()
                        startFaceDistanceDetection(focalLength, hAngle, vAngle)

                    }else{
                        listener.onExit()

                    }

                }else{
                    Log.d("JaneRoe", " go to starrt  ii22 ")

                    startFaceDistanceDetection(triple.first, triple.second, triple.third)
                }

            }
        )

    }

    /**
     * Work is stopped each time the fragment pauses, so the camera is not held in the background.
     */
    override fun onPause() {
        super.onPause()
        // onResume builds a new camera source, so the one running now is released.
        TaskUtils.execute {
            cameraSource?.release()
            cameraSource = null
        }
    }

    private fun onSettingClick(view: View) {
        navigate(R.id.settingFragment)
    }

    private fun onRefreshClick(view: View) {
        viewModel.refresh()
    }

    /**
     * Does nothing without the CAMERA permission, so no distance is emitted in that case.
     */
    private fun startFaceDistanceDetection(
        focalLength: Float,
        horizontalViewAngle: Float,
        verticalViewAngle: Float
    ) {
        if (DeviceUtils.hasPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
        ) {
            // Finds the sensor extent from the view angle: 2·f·tan(angle/2). For example, a 60°
            // angle and focal length 4 give about 4.62.
            val width =
                tan(Math.toRadians((horizontalViewAngle / 2).toDouble())) * 2 * focalLength
            val height =
                tan(Math.toRadians((verticalViewAngle / 2).toDouble())) * 2 * focalLength
            faceDetector = FaceDetector.Builder(
                requireContext()
            ).setTrackingEnabled(
                true
            ).setLandmarkType(
                FaceDetector.ALL_LANDMARKS
            ).setMode(
                FaceDetector.ACCURATE_MODE
            ).setClassificationType(
                FaceDetector.NO_CLASSIFICATIONS
            ).build()

            // The largest-face processor sends only the biggest tracked face to the listener, so
            // one face drives the reading.
            faceDetector?.setProcessor(
                LargestFaceFocusingProcessor(
                    faceDetector,
                    FaceDetectionListener(
                        focalLength, width.toFloat(), height.toFloat(),
                        fragment = this
                    )
                )
            )
            TaskUtils.execute {
                // cameraSource is assigned inside the task, so onPause and onDestroyView see it
                // only once this has run.
                cameraSource = CameraSource.Builder(
                    requireContext(),
                    faceDetector
                ).setFacing(
                    CameraSource.CAMERA_FACING_FRONT
                ).setRequestedFps(
                    30F
                ).build()
                cameraSource?.start()
            }

        }
    }

    /**
     * Keeps a reference to the fragment so it can reach its view model from detector callbacks.
     */
    class FaceDetectionListener(
        private val focalLength: Float,
        private val widthAtFocal: Float,
        private val heightAtFocal: Float,
        private val fragment: DashboardFragment,
    ) :
        Tracker<Face>() {

        /**
         * Sends -1 when the tracked face is lost, which the UI shows as no detection.
         */
        override fun onMissing(detections: Detector.Detections<Face>) {
            super.onMissing(detections)
            fragment.viewModel.updateDistance(-1F)
        }

        override fun onUpdate(detections: Detector.Detections<Face>, face: Face) {
            super.onUpdate(detections, face)
            // Both eye landmarks are needed. Frames with fewer landmarks leave the last distance
            // in place.
            if (face.landmarks.size < 2) return
            // Landmark 1 is the left eye, landmark 0 the right eye
            val left = face.landmarks[1].position
            val right = face.landmarks[0].position
            val x = abs(left.x - right.x)
            val y = abs(left.y - right.y)
            // Uses whichever eye gap is larger and scales by the sensor extent on the same axis.
            // For example, with x = 100, focal length 4 and widthAtFocal 4.8, the result is
            // 4·(63/4.8)·10.24 ≈ 537.6.
            val distance = if (x >= y)
                focalLength * (63 / widthAtFocal) * (1024 / x)
            else
                focalLength * (63 / heightAtFocal) * (1024 / y)

            fragment.viewModel.updateDistance(distance)
        }
    }


    /**
     * Stops the camera for good once the view is gone and drops both references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        TaskUtils.execute {
            // Releasing the camera source also releases faceDetector.
            cameraSource?.release()
            faceDetector = null
            cameraSource = null
        }
    }
}
