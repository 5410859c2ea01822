/*
 * Checks device memory in the background and posts a low-memory notification when the available
 * share falls near the user's configured minimum. doWork returns success in every case, so a
 * skipped run is not a failure. It skips when usage access is missing, when the feature is off,
 * when the reading reports zero total, or when the last check was too recent. Otherwise it
 * computes available memory as a whole percent of total and logs it with the threshold to Firebase
 * Analytics. Below the threshold plus five, it posts a custom notification. Its button deep-links
 * into the dashboard with a clean action, and its body opens OneUIActivity.
 */
package com.elrero.oneui.presentation.worker.wm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bluechip.screen.distance.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.elrero.oneui.presentation.OneUIActivity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import datastore.DataStoreManager
import fa.AppTiming
import fa.PermissionUtils
import logging.Logs
import ua.MemoryInfo
import utils.DeviceUtils

class MemoryWorkManager @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val dataStoreManager: DataStoreManager,
    private val firebaseAnalytics: FirebaseAnalytics
) : CoroutineWorker(context, workerParams) {

    private val appContext = context

    override suspend fun doWork(): Result {
        val forceRun = workerParams.inputData.getBoolean("DEBUG", false)
        Logs.log("RAM_TAG doWork $forceRun")
        if (!PermissionUtils.hasUsageAccess(appContext)) {
            Logs.log("RAM_TAG no permission")
            return Result.success()
        }

        if (!dataStoreManager.memoryEnabled().read()) {
            Logs.log("RAM_TAG doWork not enable")
            return Result.success()
        }

        // first: total memory, second: available memory
        val memoryInfo = MemoryInfo.read(appContext)
        // A zero total would make the percentage below divide by zero, so the run stops here.
        if (memoryInfo.first == 0L) {
            Logs.log("RAM_TAG doWork memory error")
            return Result.success()
        }
        val lastCheck = dataStoreManager.lastMemoryCheck().read()
        // Returns early when less than a tenth of AppTiming.interval() has passed since
        // lastMemoryCheck. For example, with an interval of 600000 ms, a run within 60000 ms of
        // the last check stops here.
        if (System.currentTimeMillis() - lastCheck < AppTiming.interval() / 10) {
            Logs.log("RAM_TAG doWork no need")
            return Result.success()
        }

        // The percentage is computed in Long before toInt, truncating. For example, 1,500,000,000
        // available of 6,000,000,000 total gives 25.
        val value = (memoryInfo.second * 100 / memoryInfo.first).toInt()
        val ramAvailable = dataStoreManager.minAvailableRam().read()
        // This event is logged on every run that gets this far, whether or not a notification
        // follows.
        firebaseAnalytics.logEvent("SHOW_NOTIFICATION", bundleOf("VALUE" to value, "MIN_AVAILABLE" to ramAvailable))
        Logs.log("RAM_TAG doWork value $value  ramAvailable = $ramAvailable")
        // Adds five points of margin above the stored minimum. With minAvailableRam 20, values 0
        // to 24 notify and 25 does not.
        if (value < ramAvailable + 5) {
            // This deep link to dashboardFragment, carrying ACTION_CLEAN true, fires from the
            // clean button in the custom layout.
            val pendingIntent = NavDeepLinkBuilder(appContext)
                .setGraph(R.navigation.nav_graph)
                .setDestination(R.id.dashboardFragment)
                .setArguments(Bundle().apply {
                    putBoolean("ACTION_CLEAN", true)
                })
                .createPendingIntent()

            val collapsedView = RemoteViews(
                appContext.packageName,
                R.layout.notification
            ).apply {
                setOnClickPendingIntent(
                    R.id.actionCleanNow,
                    pendingIntent
                )
                // The title formats the percentage into R.string.low_memory, for example as "25%".
                setTextViewText(R.id.title, appContext.getString(R.string.low_memory, "$value%"))
            }

            val intent = Intent(appContext, OneUIActivity::class.java)
            val pendingIntentRedirect = PendingIntent.getActivity(
                appContext,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // VISIBILITY_SECRET hides the notification on the lock screen, setOnlyAlertOnce stops
            // updates to the same id from alerting again, and auto-cancel dismisses it on tap.
            val notificationBuilder = NotificationCompat
                .Builder(appContext, appContext.getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_clean_notification)
                .setCustomContentView(collapsedView)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntentRedirect)

            if (DeviceUtils.shouldPlaySound()) {
                notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            }

            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 1002 replaces any earlier low-memory notification instead of stacking,
            // and it differs from the 1001 used by the camera worker's foreground notification.
            notificationManager.notify(1002, notificationBuilder.build())
        }

        return Result.success()
    }
}
