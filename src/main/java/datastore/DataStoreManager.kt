/*
 * Keeps every stored setting in one Preferences DataStore file named settings. Each setting is
 * exposed as a StoreValue that reads as a flow or as a one-shot or blocking get, and writes
 * through set. Values fall back to their defaults until first written. AppComponent builds one
 * instance lazily and shares it, which matters because DataStore allows only one active instance
 * per file in a process.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import ra.AppSettings

/**
 * The app's stored values, one DataStore Preferences key each. Where the code names one value in
 * several ways, each name returns the same [StoreValue], so what is saved under one name is read
 * under the others.
 */
class DataStoreManager(context: Context) {
    /**
     * SupervisorJob keeps one failed DataStore job from cancelling the scope; nothing here cancels
     * the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val store = PreferenceDataStoreFactory.create(scope = scope) {
        // This resolves to settings.preferences_pb in the app's datastore folder.
        context.preferencesDataStoreFile("settings")
    }

    // 0 means the camera has not been read yet.
    val cameraParam1 = value(floatPreferencesKey("focal_length"), 0f)
    val cameraParam2 = value(floatPreferencesKey("horizontal_angle"), 0f)
    val cameraParam3 = value(floatPreferencesKey("vertical_angle"), 0f)
    val flashlight = value(booleanPreferencesKey("flashlight"), false)
    private val detectionEnabled = value(booleanPreferencesKey("detection_enabled"), false)
    private val notification = value(booleanPreferencesKey("notification"), true)
    private val startScreen = value(intPreferencesKey("start_screen"), 0)
    // -1 means no install time was recorded yet.
    private val installTime = value(longPreferencesKey("install_time"), -1L)
    private val firstOpen = value(booleanPreferencesKey("first_open"), true)
    private val onboardingDone = value(booleanPreferencesKey("onboarding_done"), false)
    private val setupDone = value(booleanPreferencesKey("setup_done"), false)
    private val memoryEnabled = value(booleanPreferencesKey("memory_enabled"), true)
    private val lastMemoryCheck = value(longPreferencesKey("last_memory_check"), 0L)
    private val minAvailableRam = value(intPreferencesKey("min_available_ram"), 20)
    private val adsRemoved = value(booleanPreferencesKey("ads_removed"), false)
    private val settings = AppSettings(value(booleanPreferencesKey("settings_enabled"), true), scope)

    fun firstParam() = cameraParam1
    /**
     * For example, after focalLength().set(4.2f), both firstParam().get() and focusValue().get()
     * return 4.2f, because all three return cameraParam1.
     */
    fun focalLength() = cameraParam1
    fun focusValue() = cameraParam1
    fun secondParam() = cameraParam2
    fun horizontalAngle() = cameraParam2
    fun angleX() = cameraParam2
    fun thirdParam() = cameraParam3
    fun verticalAngle() = cameraParam3
    fun angleY() = cameraParam3
    fun detectionEnabled() = detectionEnabled
    /**
     * Returns the StoreValue, not a Flow; callers read its flow property.
     */
    fun notificationFlow() = notification
    fun startScreen() = startScreen
    fun installTime() = installTime
    fun firstOpen() = firstOpen
    fun onboardingDone() = onboardingDone
    fun setupDone() = setupDone
    fun memoryEnabled() = memoryEnabled
    fun lastMemoryCheck() = lastMemoryCheck
    fun minAvailableRam() = minAvailableRam
    fun adsRemoved() = adsRemoved
    fun settings() = settings

    private fun <T> value(key: Preferences.Key<T>, default: T) = StoreValue(store, key, default)
}

/**
 * One stored value: its default while nothing is stored under its key.
 */
class StoreValue<T>(
    private val store: DataStore<Preferences>,
    private val key: Preferences.Key<T>,
    private val default: T
) {
    /**
     * distinctUntilChanged drops repeats, so writing another key leaves this flow silent while
     * this key's value is unchanged.
     */
    val flow: Flow<T> = store.data.map { it[key] ?: default }.distinctUntilChanged()

    fun flow() = flow

    fun asFlow() = flow

    /**
     * Returns the current value, reading the file on first access, and stops collecting after one
     * item.
     */
    suspend fun get(): T = flow.first()

    suspend fun read(): T = get()

    /**
     * Blocks the calling thread until the read finishes; on the main thread that stalls the UI.
     */
    fun getBlocking(): T = runBlocking { get() }

    suspend fun set(value: T) {
        // edit is an atomic read-modify-write that returns once the change is on disk; a failed
        // write throws and keeps the old data.
        store.edit { it[key] = value }
    }

    suspend fun emit(value: T) = set(value)
}
