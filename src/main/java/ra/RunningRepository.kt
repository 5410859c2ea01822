/*
 * Maps a package name and a time to a History row and suspends while the DAO inserts it.
 */
package ra

import dao.History
import dao.HistoryDao

/**
 * Records which known apps were found installed, as history rows.
 */
class RunningRepository(private val historyDao: HistoryDao) {
    suspend fun record(packageName: String, time: Long) {
        historyDao.insert(History(packageName = packageName, time = time))
    }
}
