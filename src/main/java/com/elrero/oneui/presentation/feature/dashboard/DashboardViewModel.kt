/*
 * Backs the dashboard. It saves the three camera readings, passes distance readings to the screen
 * as a flow and exposes the detection and ad-removal settings. It also asks WorkManager for an
 * immediate auto-detection run. saveCameraInfo and updateDistance run on io in the view-model
 * scope and stop if that scope is cleared first.
 */
package com.elrero.oneui.presentation.feature.dashboard

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.elrero.oneui.presentation.base.BaseViewModel
import com.elrero.oneui.presentation.worker.wm.AutoDetectionWorkManager
import datastore.DataStoreManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val context: Context,
    private val io: CoroutineDispatcher,
    private val dataStoreManager: DataStoreManager
) : BaseViewModel(io) {
    /**
     * This flow has no replay and no buffer: emit suspends until collectors take the value, and a
     * value sent with no collector is dropped.
     */
    private val distanceFlow = MutableSharedFlow<Float>()

    fun cameraInfo() = dataStoreManager

    fun saveCameraInfo(focalLength: Float, horizontalAngle: Float, verticalAngle: Float) {
        // These are three separate writes, so a reader between them can see the new focal length
        // alongside the old angles.
        scope().launch(io) {
            dataStoreManager.focalLength().set(focalLength)
            dataStoreManager.horizontalAngle().set(horizontalAngle)
            dataStoreManager.verticalAngle().set(verticalAngle)
        }
    }

    fun distanceFlow(): Flow<Float> = distanceFlow

    fun updateDistance(distance: Float) {
        // Scaled down by ten, as NoticeViewModel does, so the screen shows centimetres.
        scope().launch(io) { distanceFlow.emit(distance / 10) }
    }

    fun checkedState() = dataStoreManager.detectionEnabled()

    suspend fun updateChecked(checked: Boolean) = checkedState().set(checked)

    fun adsRemoved() = dataStoreManager.adsRemoved()

    /** Asks for one auto-detection check now; DEBUG marks it as asked for by hand. */
    fun refresh() {
        // Each call enqueues another request; nothing here makes the request unique.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<AutoDetectionWorkManager>()
                .setInputData(workDataOf("DEBUG" to true))
                .build()
        )
    }
}
