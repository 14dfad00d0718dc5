/*
 * Serializable record for one sync operation's outcome, mapping snake_case JSON keys onto
 * properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires operation_uuid and sync_status; the other four keys may be absent and then
 * read as null.
 */
@Serializable
data class SyncOperationOutcomeDto(
    @SerialName("operation_uuid") val operationUuid: String,
    @SerialName("sync_status") val syncStatus: String,
    @SerialName("conflict_ulid") val conflictUlid: String? = null,
    @SerialName("registration_ulid") val registrationUlid: String? = null,
    @SerialName("attendee_uid") val attendeeUid: String? = null,
    val reason: String? = null,
)
