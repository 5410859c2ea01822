/*
 * WorkManager asks this factory by class name for each worker it runs. The two app workers get the
 * shared store and analytics passed in, and the tests call createWorker directly in the same way.
 */
package worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.elrero.oneui.presentation.worker.wm.AutoDetectionWorkManager
import com.elrero.oneui.presentation.worker.wm.MemoryWorkManager
import com.google.firebase.analytics.FirebaseAnalytics
import datastore.DataStoreManager

/**
 * Builds the app's workers with their injected arguments; null leaves any other worker to
 * WorkManager's default factory.
 */
class AppWorkerFactory(
    private val dataStoreManager: DataStoreManager,
    private val firebaseAnalytics: FirebaseAnalytics
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // Matches the fully qualified name stored with each request, so work queued under an older
        // class name falls through to null.
        AutoDetectionWorkManager::class.java.name ->
            AutoDetectionWorkManager(appContext, workerParameters, dataStoreManager, firebaseAnalytics)
        MemoryWorkManager::class.java.name ->
            MemoryWorkManager(appContext, workerParameters, dataStoreManager, firebaseAnalytics)
        else -> null
    }
}
