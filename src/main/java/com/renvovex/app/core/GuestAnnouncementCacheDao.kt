/*
 * Room access to the cached guest announcements table: bulk upsert, a live sorted list and a full
 * clear.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuestAnnouncementCacheDao {
    /**
     * A row whose publicId already exists is replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<GuestAnnouncementCacheEntity>)

    /**
     * Pinned rows come first (true is stored as 1), then later publishedAtIso text. Null dates
     * sort last within each pin group, and publicId breaks ties.
     */
    @Query("SELECT * FROM guest_announcements ORDER BY isPinned DESC, publishedAtIso DESC, publicId DESC")
    fun observeAll(): Flow<List<GuestAnnouncementCacheEntity>>

    @Query("DELETE FROM guest_announcements")
    suspend fun deleteAll()
}
