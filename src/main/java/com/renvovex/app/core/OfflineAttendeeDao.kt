package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OfflineAttendeeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(attendees: List<OfflineAttendeeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(attendee: OfflineAttendeeEntity)

    /**
     * Names, registration number, batch fields and uid match the query as given, while phone
     * matches the separately normalized query. Exact registration numbers sort first; at most 80
     * rows come back.
     */
    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid AND (fullName LIKE '%' || :query || '%' OR primaryFullName LIKE '%' || :query || '%' OR registrationNumber LIKE '%' || :query || '%' OR contactPhoneNormalized LIKE '%' || :normalizedPhoneQuery || '%' OR COALESCE(batchCode, '') LIKE '%' || :query || '%' OR COALESCE(batchNameEn, '') LIKE '%' || :query || '%' OR attendeeUid LIKE '%' || :query || '%') ORDER BY CASE WHEN registrationNumber = :query THEN 0 ELSE 1 END, fullName ASC LIMIT 80",
    )
    suspend fun search(
        eventUlid: String,
        query: String,
        normalizedPhoneQuery: String,
    ): List<OfflineAttendeeEntity>

    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid AND attendeeUid = :attendeeUid LIMIT 1",
    )
    suspend fun getByUid(
        eventUlid: String,
        attendeeUid: String,
    ): OfflineAttendeeEntity?

    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid ORDER BY fullName ASC LIMIT 80",
    )
    suspend fun listInitial(eventUlid: String): List<OfflineAttendeeEntity>

    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid ORDER BY fullName ASC",
    )
    fun observeAllForEvent(eventUlid: String): Flow<List<OfflineAttendeeEntity>>

    @Query("SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = :eventUlid")
    fun observeCountForEvent(eventUlid: String): Flow<Int>

    /**
     * Counts rows whose attendanceStatus is 'checked_in', the value markCheckedIn writes.
     */
    @Query(
        "SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = :eventUlid AND attendanceStatus = 'checked_in'",
    )
    fun observeCheckedInCountForEvent(eventUlid: String): Flow<Int>

    /**
     * Sets the status to 'checked_in' and overwrites any earlier check-in time and counter.
     * Matching no row changes nothing and raises no error.
     */
    @Query("UPDATE offline_attendees SET attendanceStatus = 'checked_in', checkedInAt = :checkedInAt, checkedInCounter = :counterCode WHERE eventUlid = :eventUlid AND attendeeUid = :attendeeUid")
    suspend fun markCheckedIn(
        eventUlid: String,
        attendeeUid: String,
        checkedInAt: String,
        counterCode: String?,
    )

    @Query("DELETE FROM offline_attendees WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM offline_attendees")
    suspend fun deleteAll()
}
