/*
 * Asks the app-op service about usage stats for this app's own uid and package; only MODE_ALLOWED
 * counts, so a default mode reads as no access.
 */
package fa

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

object PermissionUtils {
    /** Whether the user let this app read the usage stats. */
    fun hasUsageAccess(context: Context) =
        context.getSystemService(AppOpsManager::class.java).checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
        ) == AppOpsManager.MODE_ALLOWED
}
