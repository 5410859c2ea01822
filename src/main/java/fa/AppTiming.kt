/*
 * One shared period keeps both background workers on the same schedule.
 */
package fa

import androidx.work.PeriodicWorkRequest

object AppTiming {
    /** The background checks' period in milliseconds: WorkManager's shortest, 15 minutes. */
    fun interval() = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS
}
