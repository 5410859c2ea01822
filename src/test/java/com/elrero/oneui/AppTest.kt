/*
 * Base for the Robolectric tests. It supplies a WorkManager that queues work without running it,
 * camera setup, clock helpers, and reflective probes. The probes find an owner's FaceDetector or
 * CameraSource, so tests can feed faces straight to the app's processor and check the camera it
 * holds.
 */
package com.elrero.oneui

import android.Manifest
import android.graphics.PointF
import android.hardware.Camera
import android.os.Looper
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.OneUIActivity
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.Landmark
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * What the tests share: the app as Robolectric starts it from the manifest, its graph, and the
 * face engine's part, which Play services would play on a phone.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as OneApp
    val graph get() = app.component

    /** WorkManager for this test's app, with the app's configuration, keeping its work queued. */
    @Before
    fun setUpWorkManager() {
        val configuration = app.workManagerConfiguration
        val executor = WorkManagerTaskExecutor(configuration.taskExecutor)
        // The true flag selects WorkManager's in-memory test database, so nothing carries over
        // between tests.
        val database = WorkDatabase.create(app, executor.backgroundExecutor, true)
        val processor = Processor(app, configuration, executor, database, emptyList())
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, executor, database, emptyList(), processor))
    }

    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    /**
     * Registers camera id 0 as front-facing, the kind CameraHolder.open looks for.
     */
    private fun addFrontCamera() = ShadowCamera.addCameraInfo(
        0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT }
    )

    /** A front camera whose values were read before: focal length 4, a 60° by 45° view. */
    fun storeCameraValues() = runBlocking {
        // runBlocking because the setters suspend; they write through the graph's own
        // DataStoreManager, the one the app reads.
        addFrontCamera()
        graph.dataStoreManager.cameraParam1.set(4f)
        graph.dataStoreManager.cameraParam2.set(60f)
        graph.dataStoreManager.cameraParam3.set(45f)
    }

    fun launch() = Robolectric.buildActivity(OneUIActivity::class.java).setup()

    /**
     * Drops the controller; tests that pause or resume use launch() instead.
     */
    fun start(): OneUIActivity = launch().get()

    fun OneUIActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** Lets background work end and the main thread run what it was handed, delays included. */
    fun settle(rounds: Int = 8) = repeat(rounds) {
        // Each round sleeps 25 ms for other threads, then advances the main looper 150 ms; the
        // default 8 rounds give 200 ms real time and 1.2 s of looper time.
        Thread.sleep(25)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }

    /**
     * Checks before each of up to 200 rounds, at most 5 s of sleep; a condition still false after
     * that fails through the assertion.
     */
    fun settleUntil(condition: () -> Boolean) {
        repeat(200) { if (condition()) return else settle(1) }
        assertTrue(condition())
    }

    /** A face whose eyes stand [eyeSpan] pixels apart side by side; with 0, one whose eyes weren't found. */
    fun face(eyeSpan: Float) = Face(
        1, PointF(), 100f, 100f, 0f, 0f, 0f,
        if (eyeSpan == 0f) arrayOf() else
            arrayOf(Landmark(PointF(0f, 0f), Landmark.RIGHT_EYE), Landmark(PointF(eyeSpan, 0f), Landmark.LEFT_EYE)),
        arrayOf(), 0f, 0f, 0f, 0f
    )

    /** What [owner] holds of type [T], directly or in a lazy value it has made. */
    inline fun <reified T> heldBy(owner: Any): T? = owner.javaClass.declaredFields.firstNotNullOfOrNull { field ->
        field.isAccessible = true
        // Only fields declared on the runtime class count, and the first match wins; a Lazy not
        // yet initialized is skipped, so probing never creates the value.
        when (val value = field.get(owner)) {
            is T -> value
            is Lazy<*> -> if (value.isInitialized()) value.value as? T else null
            else -> null
        }
    }

    /** The face detector that [owner] built, once it has set a processor on it. */
    fun detectorOf(owner: Any): FaceDetector? = heldBy<FaceDetector>(owner)?.takeIf { processorOf(it) != null }

    /** The camera that [owner]'s camera source has open, if any. */
    fun cameraOf(owner: Any): Camera? = heldBy<CameraSource>(owner)?.let { source ->
        CameraSource::class.java.declaredFields.first { it.type == Camera::class.java }
            .apply { isAccessible = true }.get(source) as Camera?
    }

    /**
     * Reads Detector's private processor field by type. detectorOf relies on it staying null until
     * the app sets one, so a non-null detector is ready for deliver.
     */
    @Suppress("UNCHECKED_CAST")
    private fun processorOf(detector: FaceDetector) = Detector::class.java.declaredFields
        .first { it.type == Detector.Processor::class.java }
        .apply { isAccessible = true }
        .get(detector) as Detector.Processor<Face>?

    /** Hands [faces] (none: the face is lost) to the processor the app set on its detector. */
    fun deliver(owner: Any, vararg faces: Face) {
        // Keyed by id, and every face() has id 1, so several faces passed at once keep only the
        // last.
        val items = SparseArray<Face>().apply { faces.forEach { put(it.id, it) } }
        // Runs the processor on the test thread, skipping camera frames.
        processorOf(detectorOf(owner)!!)!!.receiveDetections(Detector.Detections(items, Frame.Metadata(), true))
    }
}
