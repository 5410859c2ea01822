/*
 * Robolectric tests that launch the app through the base class's start() and check what startup
 * leaves behind: a log tag, a silenced notification channel, the app's own WorkManager worker
 * factory and the welcome screen as first destination. The second test registers a launcher, then
 * checks the first-open records in the data store and the history table. It then drives the
 * welcome view model's notification switch and waits for the stored flag to follow.
 */
package com.elrero.oneui

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.ViewModelProvider
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.feature.welcome.WelcomeViewModel
import kotlinx.coroutines.runBlocking
import logging.Logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import worker.AppWorkerFactory

class StartTest : AppTest() {
    @Test
    fun startSetsUpTheAppAndShowsWelcome() {
        val activity = start()

        Logs.log("started")
        // This holds only if Logs.log writes through android.util.Log under the tag OneApp, which
        // ShadowLog captures.
        assertTrue(ShadowLog.getLogsForTag("OneApp").any { it.msg == "started" })
        // getNotificationChannel returns null for an unknown id, so the next line also fails if
        // startup never created the channel.
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(app.getString(R.string.channel_id))
        assertEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)
        assertTrue(app.workManagerConfiguration.workerFactory is AppWorkerFactory)
        assertEquals(R.id.welcomeFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun firstOpenRecordsInstallTimeAndInstalledLaunchers() {
        // Robolectric's package manager starts without this activity; adding it with a
        // MAIN/LAUNCHER filter gives the first-open scan a launcher to record.
        val launcher = ComponentName("com.android.launcher3", "com.android.launcher3.Launcher")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )

        val activity = start()

        val store = graph.dataStoreManager
        // First-open work finishes asynchronously, so wait for the flag to turn false before
        // reading its results; installTime defaults to -1, so a value above 0 proves it was
        // written.
        settleUntil { runBlocking { !store.firstOpen().get() } }
        assertTrue(runBlocking { store.installTime().get() } > 0)
        graph.database.openHelper.readableDatabase.query("SELECT packageName FROM history").use {
            assertTrue(it.moveToFirst())
            assertEquals("com.android.launcher3", it.getString(0))
        }

        val welcome = ViewModelProvider(activity.screen())[WelcomeViewModel::class.java]
        // Null is expected to store false, and true stores true; each wait lets the asynchronous
        // write land.
        welcome.updateNotification(null)
        settleUntil { runBlocking { !store.notificationFlow().get() } }
        welcome.updateNotification(true)
        settleUntil { runBlocking { store.notificationFlow().get() } }
    }
}
