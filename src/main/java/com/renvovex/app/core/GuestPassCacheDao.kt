package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuestPassCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<GuestPassCacheEntity>)

    /**
     * Newest update comes first. pass_ulid breaks equal timestamps so the order stays stable
     * between calls.
     */
    @Query("SELECT * FROM guest_pass_cache WHERE registration_ulid = :registrationUlid ORDER BY updated_at_epoch_ms DESC, pass_ulid DESC")
    suspend fun getForRegistration(registrationUlid: String): List<GuestPassCacheEntity>

    @Query("SELECT * FROM guest_pass_cache ORDER BY updated_at_epoch_ms DESC, pass_ulid DESC")
    fun observeAll(): Flow<List<GuestPassCacheEntity>>

    /**
     * Clears only this registration's passes and leaves other registrations' cached rows
     * untouched.
     */
    @Query("DELETE FROM guest_pass_cache WHERE registration_ulid = :registrationUlid")
    suspend fun deleteForRegistration(registrationUlid: String)

    @Query("DELETE FROM guest_pass_cache")
    suspend fun deleteAll()
}
