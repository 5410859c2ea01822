package dao

import androidx.room.Dao

/**
 * Reached only through AppDatabase.cacheDao(); nothing reads or writes through it yet.
 */
@Dao
interface CacheDao
