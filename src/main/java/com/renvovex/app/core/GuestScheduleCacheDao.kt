/*
 * Room access for cached guest schedule rows: bulk insert replaces rows sharing a publicId, one
 * query streams an event's published rows in display order, and two deletes clear one event or the
 * whole table.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuestScheduleCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<GuestScheduleCacheEntity>)

    /**
     * Unpublished rows stay stored but never reach observers; equal sortOrder values fall back to
     * start time, compared as ISO text.
     */
    @Query(
        "SELECT * FROM guest_schedule_items WHERE eventUlid = :eventUlid AND isPublished = 1 ORDER BY sortOrder ASC, startsAtIso ASC",
    )
    fun observeForEvent(eventUlid: String): Flow<List<GuestScheduleCacheEntity>>

    @Query("DELETE FROM guest_schedule_items WHERE eventUlid = :eventUlid")
    suspend fun deleteForEvent(eventUlid: String)

    @Query("DELETE FROM guest_schedule_items")
    suspend fun deleteAll()
}
