/*
 * Fills one ActivityManager.MemoryInfo and returns its totalMem and availMem, so both numbers come
 * from the same reading.
 */
package ua

import android.app.ActivityManager
import android.content.Context

object MemoryInfo {
    /** The total and the available memory, in bytes. */
    fun read(context: Context): Pair<Long, Long> {
        val info = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java).getMemoryInfo(info)
        return info.totalMem to info.availMem
    }
}
