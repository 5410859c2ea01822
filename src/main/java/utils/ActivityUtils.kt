/*
 * Built only through from(); each execute() repeats the whole check.
 */
package utils

import android.Manifest
import com.elrero.oneui.presentation.OneUIActivity
import ua.BootStarter

/**
 * What OneUIActivity does on each resume: it refreshes the permission state and, once the camera
 * may be used, starts the background checks.
 */
class ActivityUtils private constructor(private val activity: OneUIActivity) {
    fun execute() {
        val granted = activity.hasPermission(Manifest.permission.CAMERA)
        // Writes the result even when it is false, so a camera revoked in system settings shows on
        // the next resume; repeat starts add no duplicate workers.
        activity.viewModel.permissionState.value = granted
        if (granted) BootStarter.start(activity)
    }

    companion object {
        fun from(activity: OneUIActivity) = ActivityUtils(activity)
    }
}
