/*
 * Holds one sync conflict record as kotlinx.serialization maps it to and from JSON, binding
 * snake_case keys to properties through SerialName.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must appear in the input or decoding throws, while nullable fields
 * become null when absent; status keeps its own name as key, and detectedAt stays an unparsed
 * string.
 */
@Serializable
data class SyncConflictSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("event_ulid") val eventUlid: String,
    @SerialName("attendee_uid") val attendeeUid: String? = null,
    @SerialName("attendee_name") val attendeeName: String? = null,
    @SerialName("conflict_type") val conflictType: String,
    @SerialName("existing_operation_uuid") val existingOperationUuid: String? = null,
    @SerialName("conflicting_operation_uuid") val conflictingOperationUuid: String? = null,
    @SerialName("distribution_item_code") val distributionItemCode: String? = null,
    val status: String,
    @SerialName("detected_at") val detectedAt: String
)
