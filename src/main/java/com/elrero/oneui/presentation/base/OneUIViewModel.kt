/*
 * Shares analytics logging, two stored settings and a live camera-permission flag between the main
 * activity and its fragments.
 */
package com.elrero.oneui.presentation.base

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow as liveDataFlow
import com.elrero.oneui.util.hasCameraPermission
import com.google.firebase.analytics.FirebaseAnalytics
import datastore.DataStoreManager
import kotlinx.coroutines.flow.Flow

/**
 * The view model that OneUIActivity shares with its fragments.
 */
class OneUIViewModel(
    context: Context,
    private val dataStoreManager: DataStoreManager,
    private val firebaseAnalytics: FirebaseAnalytics
) : BaseViewModel() {
    /** Whether the camera permission is granted; OneUIActivity refreshes it on each resume. */
    val permissionState = PermissionState(context.hasCameraPermission())

    fun logEvent(name: String, params: Bundle) {
        // Passes the event straight to Firebase Analytics, with no check on name or params.
        firebaseAnalytics.logEvent(name, params)
    }

    fun settings() = dataStoreManager.settings()

    fun setupDone() = dataStoreManager.setupDone()

    class PermissionState(granted: Boolean) : MutableLiveData<Boolean>(granted) {
        // The import alias is needed here: a bare asFlow() would call this member itself, because
        // members win over extensions.
        fun asFlow(): Flow<Boolean> = liveDataFlow()
    }
}
