/*
 * Room access to cached guest passes, with bulk upsert, per-registration reads and deletes, a live
 * list of all passes and a full clear.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuestPassCacheDao {
    /**
     * Conflicting rows are replaced, but stored passes missing from items stay, so
     * deleteForRegistration must run first to drop them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<GuestPassCacheEntity>)

    /**
     * Passes come in passCode order.
     */
    @Query("SELECT * FROM guest_passes WHERE registrationUlid = :registrationUlid ORDER BY passCode ASC")
    suspend fun getForRegistration(registrationUlid: String): List<GuestPassCacheEntity>

    /**
     * Sorted by registration, then by passCode within each registration; Room re-emits the list
     * whenever the table changes.
     */
    @Query("SELECT * FROM guest_passes ORDER BY registrationUlid ASC, passCode ASC")
    fun observeAll(): Flow<List<GuestPassCacheEntity>>

    /**
     * Deletes only that registration's passes; an unknown id deletes nothing.
     */
    @Query("DELETE FROM guest_passes WHERE registrationUlid = :registrationUlid")
    suspend fun deleteForRegistration(registrationUlid: String)

    @Query("DELETE FROM guest_passes")
    suspend fun deleteAll()
}
