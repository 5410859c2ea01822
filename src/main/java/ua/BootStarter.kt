/*
 * Queues the two periodic workers under fixed unique names, then starts the distance service in
 * the foreground. It runs each time ActivityUtils.execute finds the camera granted.
 */
package ua

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.elrero.oneui.presentation.worker.service.ScreenDistanceService
import com.elrero.oneui.presentation.worker.wm.AutoDetectionWorkManager
import com.elrero.oneui.presentation.worker.wm.MemoryWorkManager
import fa.AppTiming
import java.util.concurrent.TimeUnit

/** Starts the background checks: the two periodic workers and the distance service. */
object BootStarter {
    fun start(context: Context) {
        val workManager = WorkManager.getInstance(context)
        // KEEP leaves a job already queued under this name untouched, so repeated starts neither
        // duplicate it nor restart its period.
        workManager.enqueueUniquePeriodicWork(
            "auto_detection",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AutoDetectionWorkManager>(AppTiming.interval(), TimeUnit.MILLISECONDS).build()
        )
        workManager.enqueueUniquePeriodicWork(
            "memory",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<MemoryWorkManager>(AppTiming.interval(), TimeUnit.MILLISECONDS).build()
        )
        // From Android 8 on, a service started this way must call startForeground shortly after it
        // starts.
        ContextCompat.startForegroundService(context, Intent(context, ScreenDistanceService::class.java))
    }
}
