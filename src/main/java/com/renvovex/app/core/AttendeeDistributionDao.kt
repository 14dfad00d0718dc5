package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendeeDistributionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: AttendeeDistributionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<AttendeeDistributionEntity>)

    /** Fetch all distributions for one attendee at one event. */
    @Query("""
        SELECT * FROM attendee_distributions
        WHERE attendeeUid = :attendeeUid AND eventUlid = :eventUlid
        ORDER BY distributedAtIso DESC
    """)
    /**
     * Room binds parameters by name, so their order here need not match the query.
     */
    suspend fun getForAttendee(eventUlid: String, attendeeUid: String): List<AttendeeDistributionEntity>

    /** Reactive count of distributions for a specific item at an event. */
    @Query("""
        SELECT COUNT(*) FROM attendee_distributions
        WHERE eventUlid = :eventUlid AND itemCode = :itemCode
    """)
    /**
     * Room re-emits whenever attendee_distributions changes, even for rows of other items or
     * events.
     */
    fun observeTotalForItem(eventUlid: String, itemCode: String): Flow<Int>

    /** Reactive observe of total distributions for an event. */
    @Query("SELECT COUNT(*) FROM attendee_distributions WHERE eventUlid = :eventUlid")
    fun observeTotalForEvent(eventUlid: String): Flow<Int>

    /** Number of distributions of one item to one attendee at an event. */
    @Query("""
        SELECT COUNT(*) FROM attendee_distributions
        WHERE eventUlid = :eventUlid
          AND attendeeUid = :attendeeUid
          AND itemCode = :itemCode
    """)
    /**
     * Returns 0 when this attendee has never received the item at this event.
     */
    suspend fun countForAttendeeItem(eventUlid: String, attendeeUid: String, itemCode: String): Int

    @Query("DELETE FROM attendee_distributions WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM attendee_distributions")
    suspend fun deleteAll()
}
