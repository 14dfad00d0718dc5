package com.renvovex.app.core

/**
 * Queued operation awaiting sync; conflictUlid and errorMessage default to null, so a new entry
 * starts with neither set.
 */
data class PendingSyncOperationEntity(
    val operationUuid: String,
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
