/*
 * Returns fixed launcher package names; each call builds a new read-only list, so callers can't
 * change the set.
 */
package ua

/** The launchers recorded when they are found installed at the first open. */
object KnownLaunchers {
    fun packageNames() = listOf(
        "com.android.launcher3",
        "com.google.android.apps.nexuslauncher",
        "com.sec.android.app.launcher",
        "com.miui.home",
        "com.huawei.android.launcher",
        "com.oppo.launcher"
    )
}
