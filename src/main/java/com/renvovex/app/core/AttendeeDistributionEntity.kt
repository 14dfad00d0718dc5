package com.renvovex.app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Offline cache of completed item/booklet distributions per attendee.
 */
@Entity(
    tableName = "attendee_distributions",
    indices = [
        Index(value = ["attendee_uid", "event_ulid"]),
        Index(value = ["event_ulid", "item_code"]),
        Index(value = ["operation_uuid"], unique = true),
    ],
)
/**
 * There is no foreign key to events, so rows are removed only through deleteByEvent or deleteAll.
 * A given operation_uuid appears at most once.
 */
data class AttendeeDistributionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "attendee_uid") val attendeeUid: String,
    @ColumnInfo(name = "event_ulid") val eventUlid: String,
    @ColumnInfo(name = "item_code") val itemCode: String,
    /** UUID of the outbox operation. */
    @ColumnInfo(name = "operation_uuid") val operationUuid: String,
    @ColumnInfo(name = "counter_code") val counterCode: String?,
    /** ISO-8601 timestamp of the distribution. */
    @ColumnInfo(name = "distributed_at_iso") val distributedAtIso: String,
)
