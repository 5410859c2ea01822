/*
 * Small device queries and a toast helper. The Context extension does the permission check, and
 * DeviceUtils.hasPermission only forwards to it.
 */
package utils

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * True only for PERMISSION_GRANTED; a denied or undeclared permission reads false.
 */
fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

object DeviceUtils {
    fun hasPermission(context: Context, permission: String) = context.hasPermission(permission)

    /**
     * Interactive means the screen is on, which can hold while the keyguard still shows;
     * isKeyguardLocked tells those two cases apart.
     */
    fun isScreenOn(context: Context) = context.getSystemService(PowerManager::class.java).isInteractive

    fun isKeyguardLocked(context: Context) =
        context.getSystemService(KeyguardManager::class.java).isKeyguardLocked

    /**
     * Toast must be created on a thread with a Looper, normally the main thread.
     */
    fun showToast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** A camera foreground service states its type from Android 10 on. */
    fun needsForegroundType() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** The builder's sound only counts below Android 8; from 8 on the channel sets it. */
    fun shouldPlaySound() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
}
