/*
 * Offers one stored boolean in two forms: a StateFlow that always has a current value, and the
 * store's raw flow for the boot path.
 */
package ra

import datastore.StoreValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * The app's on/off setting, on by default: while it is on, the app starts again after a boot and
 * shows its ads.
 */
class AppSettings(private val enabled: StoreValue<Boolean>, scope: CoroutineScope) {
    /**
     * Collects from construction on and reads true until the store first emits.
     */
    private val state = enabled.flow.stateIn(scope, SharingStarted.Eagerly, true)

    fun flow(): StateFlow<Boolean> = state

    fun bootCompletedFlow(): Flow<Boolean> = enabled.flow
}
