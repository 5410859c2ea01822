/*
 * Defines the history table of package-name and time rows, and a DAO that inserts one row.
 */
package dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class History(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val packageName: String,
    val time: Long
)

@Dao
interface HistoryDao {
    @Insert
    suspend fun insert(history: History)
}
