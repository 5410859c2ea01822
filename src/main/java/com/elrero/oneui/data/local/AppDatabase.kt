package com.elrero.oneui.data.local

import androidx.room.RoomDatabase
import dao.CacheDao
import dao.HistoryDao

/**
 * Room generates the implementation; each DAO is reached only through these accessors.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
    abstract fun historyDao(): HistoryDao
}
