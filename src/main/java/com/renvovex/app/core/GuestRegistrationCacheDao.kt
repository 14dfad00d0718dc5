/*
 * Room access to the guest_registrations cache, offering a live Flow, a one-shot read, a full
 * delete and a bulk insert.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuestRegistrationCacheDao {
    /**
     * Room re-emits the whole list whenever this table changes, latest registeredAtIso first.
     */
    @Query("SELECT * FROM guest_registrations ORDER BY registeredAtIso DESC")
    fun observeAll(): Flow<List<GuestRegistrationCacheEntity>>

    /**
     * One-shot snapshot in the same newest-first order as observeAll.
     */
    @Query("SELECT * FROM guest_registrations ORDER BY registeredAtIso DESC")
    suspend fun getAll(): List<GuestRegistrationCacheEntity>

    @Query("DELETE FROM guest_registrations")
    suspend fun deleteAll()

    /**
     * With REPLACE, a row whose primary key already exists is overwritten instead of raising a
     * conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<GuestRegistrationCacheEntity>)
}
