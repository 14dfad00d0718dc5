/*
 * Room DAO for registration tiers. It reads an event's active tiers ordered by publicId, either as
 * a live Flow or once, and bulk inserts or deletes rows.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RegistrationTierDao {

    @Query("SELECT * FROM registration_tiers WHERE eventUlid = :eventUlid AND isActive = 1 ORDER BY publicId")
    fun observeActiveForEvent(eventUlid: String): Flow<List<RegistrationTierEntity>>

    @Query("SELECT * FROM registration_tiers WHERE eventUlid = :eventUlid AND isActive = 1 ORDER BY publicId")
    suspend fun getActiveForEvent(eventUlid: String): List<RegistrationTierEntity>

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RegistrationTierEntity>)

    /**
     * Removes all of the event's tiers, inactive ones included, unlike the reads above.
     */
    @Query("DELETE FROM registration_tiers WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM registration_tiers")
    suspend fun deleteAll()
}
