/*
 * Applies lock-screen window behaviour to one activity, created through of().
 */
package window

import android.app.Activity
import android.view.WindowManager

class WindowHelper private constructor(private val activity: Activity) {
    /** Shows the activity over the lock screen, turns the screen on and keeps it on. */
    fun setup() {
        activity.setShowWhenLocked(true)
        activity.setTurnScreenOn(true)
        // The flag holds only while this window is visible and until it is cleared.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        fun of(activity: Activity) = WindowHelper(activity)
    }
}
