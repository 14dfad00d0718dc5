/*
 * Room row for one queued sync operation, keyed by its own UUID. It records tenant, event, device,
 * local ordering, a status string, and optional conflict and error details.
 */
package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The two composite indices serve lookups by event plus status and by attendee plus operation
 * type.
 */
@Entity(
    tableName = "pending_sync_operations",
    indices = [Index(value = ["eventUlid", "syncStatus"]), Index(value = ["attendeeUid", "operationType"])],
)
data class PendingSyncOperationEntity(
    @PrimaryKey val operationUuid: String,
    val tenantUlid: String,
    val eventUlid: String,
    val attendeeUid: String?,
    val operationType: String,
    val distributionItemCode: String?,
    val counterCode: String?,
    val deviceId: String,
    val localSequence: Long,
    val localTimestampIso: String,
    val payloadJson: String?,
    val syncStatus: String,
    val conflictUlid: String? = null,
    val errorMessage: String? = null
)
