/*
 * Stores snapshot metadata rows for events in Room, where writes replace conflicting rows, latest
 * reads pick the newest snapshotGeneratedAtEpochMs, and cleanup queries find rows past their
 * expiry.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface EventSnapshotMetaDao {
    /**
     * REPLACE removes any row that conflicts with the new one before inserting, so repeated calls
     * act as an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(meta: EventSnapshotMetaEntity)

    /**
     * Returns null on an empty table.
     */
    @Query("SELECT * FROM event_snapshot_meta ORDER BY snapshotGeneratedAtEpochMs DESC LIMIT 1")
    suspend fun getLatest(): EventSnapshotMetaEntity?

    @Query("SELECT * FROM event_snapshot_meta ORDER BY snapshotGeneratedAtEpochMs DESC LIMIT 1")
    fun observeLatest(): Flow<EventSnapshotMetaEntity?>

    @Query("SELECT * FROM event_snapshot_meta WHERE eventUlid = :eventUlid LIMIT 1")
    suspend fun getByEvent(eventUlid: String): EventSnapshotMetaEntity?

    @Query("DELETE FROM event_snapshot_meta WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM event_snapshot_meta")
    suspend fun deleteAll()

    /**
     * Inclusive bound: a row expiring exactly at nowEpochMs counts as expired.
     */
    @Query("SELECT * FROM event_snapshot_meta WHERE expiresAtEpochMs <= :nowEpochMs")
    suspend fun getExpired(nowEpochMs: Long): List<EventSnapshotMetaEntity>
}
