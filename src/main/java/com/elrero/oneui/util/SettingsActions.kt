/*
 * Helpers that build and start system intents. They cover a camera-permission check, the app's
 * details page, and the setting screen's four actions: notification settings, app details, sharing
 * and the store page.
 */
package com.elrero.oneui.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.bluechip.screen.distance.R
import utils.hasPermission

fun Context.hasCameraPermission() = hasPermission(Manifest.permission.CAMERA)

/** The app's details page in the system settings. */
fun Context.createSettingsIntent() =
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))

/**
 * Starts the details page built above for this app's package.
 */
fun Context.openAppSettings() = startActivity(createSettingsIntent())

/**
 * The setting screen's four options, each opening its own system screen.
 */
object SettingsActions {
    /** The app's notification settings. */
    fun openOne(context: Context) = context.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    )

    /** The app's details settings. */
    fun openTwo(context: Context) = context.openAppSettings()

    /** A share sheet with the app's name and its store link. */
    fun openThree(context: Context) {
        // The shared text is the app name, then a space, then the store link ending in this app's
        // package name.
        val text = context.getString(R.string.app_name) +
            " https://play.google.com/store/apps/details?id=" + context.packageName
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A null chooser title lets the system use its default title.
        context.startActivity(Intent.createChooser(share, null))
    }

    /** The app's store page. */
    fun openFour(context: Context) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
    )
}
