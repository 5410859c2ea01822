/*
 * Tests the background side. Each worker is built through the app's own worker factory and run
 * directly. The boot broadcast must queue both workers and start the service, and the created
 * service must run in the foreground. Power, camera, app-op and memory state come from Robolectric
 * shadows.
 */
package com.elrero.oneui

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.os.PowerManager
import android.os.Process
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.NoticeActivity
import com.elrero.oneui.presentation.worker.service.ScreenDistanceService
import com.elrero.oneui.presentation.worker.wm.AutoDetectionWorkManager
import com.elrero.oneui.presentation.worker.wm.MemoryWorkManager
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppTest() {
    /** The worker as WorkManager builds it, through the app's worker factory. */
    private inline fun <reified W : ListenableWorker> worker(): W {
        // A future already completed with null, returned for every progress or foreground update.
        val done = SettableFuture.create<Void>().apply { set(null) }
        // Random id, empty input, no tags, first attempt, its own executor.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(app.workManagerConfiguration.taskExecutor),
            app.appWorkerFactory, { _, _, _ -> done }, { _, _, _ -> done }
        )
        // The cast throws if the factory returns null for this class.
        return app.appWorkerFactory.createWorker(app, W::class.java.name, parameters) as W
    }

    @Test
    fun autoDetectionSkipsOrFailsBeforeTheCamera() {
        // With the screen off the run succeeds. With the screen on but no camera permission it
        // fails. Granting the camera alone, with no stored camera values and no detection setting,
        // still fails.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker<AutoDetectionWorkManager>().doWork() })
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker<AutoDetectionWorkManager>().doWork() })
        grantCamera()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker<AutoDetectionWorkManager>().doWork() })
    }

    /** The auto-detection worker with what it needs to open the camera. */
    private fun readyAutoDetection(): AutoDetectionWorkManager {
        grantCamera()
        storeCameraValues()
        runBlocking { graph.dataStoreManager.detectionEnabled().set(true) }
        return worker()
    }

    @Test
    fun autoDetectionOpensTheNoticeForANearFace() {
        val worker = readyAutoDetection()
        // doWork runs on another thread so this one can settle the looper and deliver faces;
        // result.get then waits for it to finish.
        val result = CompletableFuture.supplyAsync { runBlocking { worker.doWork() } }
        settleUntil { detectorOf(worker) != null }
        // First a face without eyes, then one with a 200 px span, the span the dashboard shows as
        // too close.
        deliver(worker, face(0f))
        deliver(worker, face(200f))

        assertEquals(ListenableWorker.Result.success(), result.get())
        assertEquals(NoticeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun cancelledAutoDetectionReleasesTheCamera() {
        val worker = readyAutoDetection()
        // Launched on IO so it can be cancelled while it holds the camera; cancellation alone must
        // then release the camera.
        val work = CoroutineScope(Dispatchers.IO).launch { worker.doWork() }
        settleUntil { cameraOf(worker) != null }
        val camera = cameraOf(worker)!!
        runBlocking { work.cancelAndJoin() }
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun memoryWorkerNotifiesBelowTheMinimumAndFiveMore() {
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Each run sees 1000 bytes in total and the given amount available, and must succeed
        // either way.
        fun runWithAvailable(bytes: Long) {
            shadowOf(app.getSystemService(ActivityManager::class.java))
                .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1000; availMem = bytes })
            assertEquals(ListenableWorker.Result.success(), runBlocking { worker<MemoryWorkManager>().doWork() })
        }

        // 250 of 1000 is 25%, which posts no notification 1002.
        runWithAvailable(250)
        assertNull(shadowOf(notifications).getNotification(1002))

        // 240 of 1000 is 24%, which posts it; its custom content view is inflated so the title,
        // carrying "24%", can be read.
        runWithAvailable(240)
        val view = shadowOf(notifications).getNotification(1002).contentView.apply(app, FrameLayout(app))
        assertEquals(app.getString(R.string.low_memory, "24%"), view.findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun bootStartsTheWorkersAndTheService() {
        // The broadcast is delivered on the main looper, so the service start shows only after
        // settling.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settleUntil { shadowOf(app).peekNextStartedService() != null }
        assertEquals(ScreenDistanceService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        val workManager = WorkManager.getInstance(app)
        // Exactly one job per unique name; with no schedulers the jobs stay queued and can be
        // counted.
        assertEquals(1, workManager.getWorkInfosForUniqueWork("auto_detection").get().size)
        assertEquals(1, workManager.getWorkInfosForUniqueWork("memory").get().size)
    }

    @Test
    fun serviceRunsInTheForeground() {
        // create() alone must put the service in the foreground with notification id 1002, the
        // same id the memory test checks.
        val service = Robolectric.buildService(ScreenDistanceService::class.java).create().get()
        assertEquals(1002, shadowOf(service).lastForegroundNotificationId)
        // The service's settings are the graph's single instance, not a copy.
        assertSame(graph.dataStoreManager.settings(), service.settings)
    }
}
