/*
 * Runs the welcome screen's startup bookkeeping and holds its notification and onboarding flags.
 * Creating the view model takes the first start-screen value. That sets the install time if it is
 * unset, records installed launchers on first open, and fetches remote config, all on the io
 * dispatcher. Setters write to the data store from coroutines launched on io.
 */
package com.elrero.oneui.presentation.feature.welcome

import android.content.Context
import android.content.pm.PackageManager
import com.elrero.oneui.presentation.base.BaseViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import datastore.DataStoreManager
import ra.RunningRepository
import ua.KnownLaunchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class WelcomeViewModel(
    context: Context,
    val dataStoreManager: DataStoreManager,
    val remoteConfig: FirebaseRemoteConfig,
    private val runningRepository: RunningRepository,
    private val io: CoroutineDispatcher
) : BaseViewModel(io) {
    val notificationFlow = dataStoreManager.notificationFlow()

    // Passes each value through unchanged after running the startup bookkeeping; failures are ignored.
    private val startupFlow : Flow<Int > = dataStoreManager.startScreen().flow().map { value ->
        try {
            val current = dataStoreManager.installTime().get()
            // A negative install time means it was never stored, so only the first run stamps the
            // current time.
            if (current < 0L) {
                dataStoreManager.installTime().set(System.currentTimeMillis())
            }
            handleFirstOpen(context.packageManager)

            // This suspends until the fetch finishes. If it fails, or an earlier step throws, the
            // catch swallows the error and the value is still emitted.
            remoteConfig.fetchAndActivate().await()
        } catch (e: Exception) { }
        value
    }.flowOn(io)

    var welcomeShown: Boolean = false

    /**
     * Every launcher package with a launch intent is recorded with the current time. The flag is
     * then cleared, so later calls record nothing.
     */
    private suspend fun handleFirstOpen(packageManager: PackageManager) {
        if (dataStoreManager.firstOpen().get()) {
            for (packageName in KnownLaunchers.packageNames()) {
                if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                    runningRepository.record(packageName, System.currentTimeMillis())
                }
            }
        }
        dataStoreManager.firstOpen().set(false)
    }

    fun updateNotification(status: Boolean?) {
        scope().launch(io) {
            // Null toggles the stored value, so stored true becomes false.
            if (status != null) {
                notificationFlow.set(status)
            } else {
                val current = notificationFlow.get()
                notificationFlow.set(!current)
            }
        }
    }

    /**
     * Reads the flag synchronously, so the calling thread waits for the data store.
     */
    fun isOnboardingDone(): Boolean = dataStoreManager.onboardingDone().getBlocking()

    fun setOnboardingDone(done: Boolean) {
        scope().launch(io) { dataStoreManager.onboardingDone().set(done) }
    }

    // A granted permission completes the onboarding.
    fun setPermissionGranted(granted: Boolean) = setOnboardingDone(granted)

    init {
        // The startup bookkeeping runs once, when the view model is created.
        scope().launch { startupFlow.first() }
    }
}
