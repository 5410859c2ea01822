/*
 * Opens a destination straight through the nav controller after a normal start. It then checks the
 * system intents started by the setting options and the exceptions screen's injected factory.
 */
package com.elrero.oneui

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.bluechip.screen.distance.R
import com.elrero.oneui.presentation.feature.exception.ExceptionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingAndExceptionsTest : AppTest() {
    private fun open(destination: Int) = run {
        grantCamera()
        storeCameraValues()
        start().also {
            settle()
            it.navController.navigate(destination)
            settle()
        }
    }

    @Test
    fun eachSettingOptionOpensItsSystemScreen() {
        val activity = open(R.id.settingFragment)
        // Clears the activities started during launch, so each click's nextStartedActivity is its
        // own.
        shadowOf(activity).clearNextStartedActivities()

        // One click per option, in order; a click that started nothing would yield null and fail
        // in the map below.
        val opened = listOf(R.id.optionOne, R.id.optionTwo, R.id.optionThree, R.id.optionFour).map {
            activity.findViewById<View>(it).performClick()
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(
            listOf(
                Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Intent.ACTION_CHOOSER,
                Intent.ACTION_VIEW
            ),
            opened.map { it.action }
        )
        assertEquals(app.packageName, opened[0].getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // The fourth option opens the store page through a market: link built from this package
        // name.
        assertEquals("market://details?id=" + app.packageName, opened[3].dataString)
    }

    @Test
    fun exceptionsScreenOpensFromTheGraph() {
        val activity = open(R.id.exceptionsFragment)
        val exceptions = activity.screen() as ExceptionsFragment
        assertSame(graph.injectedFactory, exceptions.factory)
        // The fragment's root view is itself the TextView.
        assertEquals(app.getString(R.string.exceptions), (exceptions.view as android.widget.TextView).text)
    }
}
