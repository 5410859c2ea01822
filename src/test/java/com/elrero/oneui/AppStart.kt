/*
 * A smoke test that asserts nothing: it starts the app and prints the first destination's resource
 * name and the visible texts, to be read by eye.
 */
package com.elrero.oneui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The README's start: Robolectric plays the host, starting the manifest's OneApp and launcher
 * activity through create, start and resume, and prints the texts the first screen shows.
 */
class AppStart : AppTest() {
    @Test
    fun startTheApp() {
        val activity = start()
        settle()
        println("Screen: " + activity.navController.currentDestination?.let { resources(it.id) })
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun resources(id: Int) = app.resources.getResourceEntryName(id)

    /**
     * Depth-first: a hidden view contributes nothing, children included; a TextView gives its
     * text, buttons too since they extend it; other leaves give nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
