package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Offline cache of completed item/booklet distributions per attendee.
 */
@Entity(
    tableName = "attendee_distributions",
    indices = [
        Index(value = ["eventUlid", "attendeeUid", "itemCode"]),
        Index(value = ["operationUuid"], unique = true),
    ],
)
/**
 * There is no foreign key to events, so rows are removed only through deleteByEvent or deleteAll.
 * A given operationUuid appears at most once.
 */
data class AttendeeDistributionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val attendeeUid: String,
    val eventUlid: String,
    val itemCode: String,
    /** UUID of the outbox operation. */
    val operationUuid: String,
    val counterCode: String?,
    /** ISO-8601 timestamp of the distribution. */
    val distributedAtIso: String,
)
