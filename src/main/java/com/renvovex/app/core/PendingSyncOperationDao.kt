/*
 * Keeps a queue of local operations in pending_sync_operations and records how each one fares when
 * sent to the server. Operations are inserted, read back in batches ordered by localSequence, then
 * marked with updateSyncOutcome, and rows marked synced can be purged afterwards. The observe
 * methods return Flows, which Room re-runs whenever the table changes.
 */
package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingSyncOperationDao {

    /**
     * ABORT makes an insert with an already-used key throw instead of replacing the queued row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(operation: PendingSyncOperationEntity)

    /** Retrieve oldest unsynced operations first, up to [limit] rows. */
    @Query(
        """
        SELECT * FROM pending_sync_operations
        WHERE syncStatus IN ('pending', 'failed')
        ORDER BY localSequence ASC
        LIMIT :limit
        """
    )
    /**
     * Failed rows are retried together with pending ones. With the default limit of 200, a queue
     * of 350 rows takes two calls, as long as each row in the first batch moves out of pending or
     * failed status.
     */
    suspend fun getNextBatchForSync(limit: Int = 200): List<PendingSyncOperationEntity>

    /** Updates status and server metadata of an operation. */
    @Query(
        """
        UPDATE pending_sync_operations
        SET syncStatus = :syncStatus,
            conflictUlid = :conflictUlid,
            errorMessage = :errorMessage
        WHERE operationUuid = :operationUuid
        """
    )
    /**
     * conflictUlid and errorMessage are always overwritten, so passing null clears earlier values.
     * An unknown operationUuid updates nothing.
     */
    suspend fun updateSyncOutcome(
        operationUuid: String,
        syncStatus: String,
        conflictUlid: String?,
        errorMessage: String?,
    )

    @Query("SELECT COUNT(*) FROM pending_sync_operations WHERE syncStatus = :status")
    fun observeCountByStatus(status: String): kotlinx.coroutines.flow.Flow<Int>

    /** Unsynced operations for an event, oldest first. */
    @Query(
        """
        SELECT * FROM pending_sync_operations
        WHERE eventUlid = :eventUlid AND syncStatus = 'pending'
        ORDER BY localSequence ASC
        """
    )
    /**
     * Unlike getNextBatchForSync, this leaves out failed rows.
     */
    suspend fun getUnsyncedForEvent(eventUlid: String): List<PendingSyncOperationEntity>

    /** Remove synced operations. */
    @Query("DELETE FROM pending_sync_operations WHERE syncStatus = 'synced'")
    suspend fun purgeSynced(): Int

    /** Count how many checkin ops already exist for this attendee in this event. */
    @Query(
        """
        SELECT COUNT(*) FROM pending_sync_operations
        WHERE eventUlid = :eventUlid
          AND attendeeUid = :attendeeUid
          AND operationType IN ('check_in', 'manual_check_in')
          AND syncStatus != 'failed'
        """
    )
    /**
     * Failed check-ins are not counted, so an attendee whose only check-in failed gets 0. Pending,
     * synced and any other status do count.
     */
    suspend fun countExistingCheckInOps(eventUlid: String, attendeeUid: String): Int

    /**
     * Clears the whole queue, including operations not yet synced.
     */
    @Query("DELETE FROM pending_sync_operations")
    suspend fun deleteAll()

    /**
     * Lists newest first, the reverse of the order used for syncing.
     */
    @Query("SELECT * FROM pending_sync_operations ORDER BY localSequence DESC")
    fun observeAll(): kotlinx.coroutines.flow.Flow<List<PendingSyncOperationEntity>>
}
