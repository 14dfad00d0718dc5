/*
 * Room access to each event's batch snapshot. Bulk inserts replace any row with the same
 * (eventUlid, publicId) key, and reads come back sorted by batchCode, either once or as a Flow.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BatchDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(batches: List<BatchEntity>)

    /**
     * batchCode is nullable, and SQLite puts NULLs first in ascending order.
     */
    @Query("SELECT * FROM batches WHERE eventUlid = :eventUlid ORDER BY batchCode")
    suspend fun getForEvent(eventUlid: String): List<BatchEntity>

    @Query("SELECT * FROM batches WHERE eventUlid = :eventUlid ORDER BY batchCode")
    fun observeForEvent(eventUlid: String): Flow<List<BatchEntity>>

    @Query("DELETE FROM batches WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM batches")
    suspend fun deleteAll()
}
