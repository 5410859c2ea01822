/*
 * Checks that the data store exposes each stored value under several accessors (get(), read() or a
 * flow) and that all of them agree. Fresh defaults are read first. Then each camera parameter flow
 * is emitted into and read back under its three names. Last, a dashboard view model and the
 * running repository are shown writing to the store and the history table.
 */
package com.elrero.oneui

import com.elrero.oneui.presentation.feature.dashboard.DashboardViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class StoredDataTest : AppTest() {
    @Test
    fun eachValueIsReadUnderAllOfItsNames() = runBlocking {
        val store = graph.dataStoreManager
        // Fresh-store defaults in accessor order; installTime -1 means not yet recorded.
        assertEquals(
            listOf(0f, -1L, true, true, 0L, 20, false, false, false, true),
            listOf(
                store.focalLength().get(), store.installTime().get(), store.firstOpen().get(),
                store.memoryEnabled().read(), store.lastMemoryCheck().read(), store.minAvailableRam().read(),
                store.detectionEnabled().read(), store.setupDone().get(), store.adsRemoved().get(),
                store.settings().bootCompletedFlow().first()
            )
        )

        // A value emitted here must come back from every alias: 4.2 goes into cameraParam1 and is
        // read from firstParam, focalLength and focusValue.
        store.cameraParam1.emit(4.2f)
        store.cameraParam2.emit(61f)
        store.cameraParam3.emit(47f)
        assertEquals(
            listOf(4.2f, 4.2f, 4.2f, 61f, 61f, 61f, 47f, 47f, 47f),
            listOf(
                store.firstParam().read(), store.focalLength().get(), store.focusValue().read(),
                store.secondParam().read(), store.horizontalAngle().get(), store.angleX().read(),
                store.thirdParam().read(), store.verticalAngle().get(), store.angleY().read()
            )
        )

        // The detection flag defaults to false, so reading true shows updateChecked persisted it.
        graph.injectedFactory.create(DashboardViewModel::class.java).updateChecked(true)
        assertEquals(true, store.detectionEnabled().read())
    }

    @Test
    fun aRecordedPackageIsAHistoryRow() = runBlocking {
        graph.runningRepository.record("com.example.app", 42L)
        graph.database.openHelper.readableDatabase.query("SELECT packageName, time FROM history").use {
            // The result of moveToFirst is ignored, but with no row getString throws, so a missing
            // record still fails the test.
            it.moveToFirst()
            assertEquals("com.example.app" to 42L, it.getString(0) to it.getLong(1))
        }
    }
}
