/*
 * Sets up the application process. onCreate plants the app log tree, initializes Firebase,
 * publishes the instance through the companion object and registers a silent notification channel.
 * WorkManager gets its configuration with the injected worker factory.
 */
package com.elrero.oneui

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.work.Configuration
import base.BaseApplication
import com.bluechip.screen.distance.R
import com.google.firebase.FirebaseApp
import javax.inject.Inject
import logging.Logs
import logtree.AppLogTree
import worker.AppWorkerFactory

class OneApp : BaseApplication(), Configuration.Provider {
    /**
     * Only getWorkManagerConfiguration reads this, and reading it before injection fills it throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var appWorkerFactory: AppWorkerFactory

    companion object {
        /**
         * Set in onCreate, so any read before the application is created throws.
         */
        lateinit var instance: OneApp
    }

    override fun onCreate() {
        super.onCreate()
        // The log tree is planted before Firebase and channel setup run.
        plantLogger()
        FirebaseApp.initializeApp(this)
        instance = this
        createNotificationChannel()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
        .setWorkerFactory(appWorkerFactory)
        .build()

    //region notification
    private fun createNotificationChannel() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // With IMPORTANCE_NONE, no badge and no sound, notifications posted to this channel stay
        // silent.
        val channel = NotificationChannel(
            getString(R.string.channel_id),
            getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_NONE
        ).apply {
            setShowBadge(false)
            setSound(null, null)
        }

        notificationManager.createNotificationChannel(channel)
    }
    //endregion

    //region logger
    private fun plantLogger() {
        Logs.plant(AppLogTree())
    }
    //endregion
}
