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
     * Name and barcode match case-insensitively, while phone matches the separately normalized
     * query as given. An empty query matches every row whose name or barcode is non-null. Rows not
     * yet checked in sort first.
     */
    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid AND (lower(personFullName) LIKE '%' || lower(:query) || '%' OR lower(barcodePayload) LIKE '%' || lower(:query) || '%' OR phoneNormalized LIKE '%' || :normalizedPhoneQuery || '%') ORDER BY CASE WHEN checkedInAtIso IS NULL THEN 0 ELSE 1 END, personFullName ASC",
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
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid ORDER BY CASE WHEN checkedInAtIso IS NULL THEN 0 ELSE 1 END, personFullName ASC",
    )
    suspend fun listInitial(eventUlid: String): List<OfflineAttendeeEntity>

    @Query(
        "SELECT * FROM offline_attendees WHERE eventUlid = :eventUlid ORDER BY personFullName ASC",
    )
    fun observeAllForEvent(eventUlid: String): Flow<List<OfflineAttendeeEntity>>

    @Query("SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = :eventUlid")
    fun observeCountForEvent(eventUlid: String): Flow<Int>

    /**
     * A blank or whitespace-only checkedInAtIso counts as not checked in here, unlike the
     * null-only test in the search ordering.
     */
    @Query(
        "SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = :eventUlid AND checkedInAtIso IS NOT NULL AND TRIM(checkedInAtIso) <> ''",
    )
    fun observeCheckedInCountForEvent(eventUlid: String): Flow<Int>

    /**
     * Overwrites any earlier check-in time and counter. Matching no row changes nothing and raises
     * no error.
     */
    @Query("UPDATE offline_attendees SET checkedInAtIso = :checkedInAt, counterCode = :counterCode WHERE eventUlid = :eventUlid AND attendeeUid = :attendeeUid")
    suspend fun markCheckedIn(
        eventUlid: String,
        attendeeUid: String,
        checkedInAt: String,
        counterCode: String,
    )

    @Query("DELETE FROM offline_attendees WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM offline_attendees")
    suspend fun deleteAll()
}
