/*
 * Room database at version 1 with History as its only entity, exposing cache and history DAOs;
 * schema export is off.
 */
package com.elrero.oneui.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import dao.CacheDao
import dao.History
import dao.HistoryDao

@Database(entities = [History::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
    abstract fun historyDao(): HistoryDao
}
