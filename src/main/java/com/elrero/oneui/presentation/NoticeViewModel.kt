/*
 * Passes UI values to coroutines on the injected dispatcher: the three camera parameters go into
 * the data store manager's flows in order, distances are scaled and emitted on a shared flow, and
 * loading readings is handed to the base fetch.
 */
package com.elrero.oneui.presentation

import com.elrero.oneui.presentation.base.BaseViewModel
import android.content.Context
import androidx.lifecycle.viewModelScope
import datastore.DataStoreManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class NoticeViewModel(
    context: Context,
    private val io: CoroutineDispatcher,
    val dataStoreManager: DataStoreManager
) : BaseViewModel(io) {

    val distanceFlow: MutableSharedFlow<Float> = MutableSharedFlow()

    fun saveCameraParam(param1: Float, param2: Float, param3: Float) {
        viewModelScope.launch (io) {
            dataStoreManager.cameraParam1.emit(param1)
            dataStoreManager.cameraParam2.emit(param2)
            dataStoreManager.cameraParam3.emit(param3)
        }
    }

    fun updateDistance(distance: Float) {
        viewModelScope.launch (io) {
            // A distance of 25 is emitted as 2.5; with no replay, a collector that subscribes
            // later misses it.
            distanceFlow.emit(distance / 10)
        }
    }

    fun loadReadings(
        reader: suspend () -> Triple<Float, Float, Float>,
        onComplete: (Triple<Float, Float, Float>) -> Unit
    ) = fetch(reader, onComplete)
}
