/*
 * Holds one attendee's pass as a JSON-serializable record, mapping snake_case keys onto camelCase
 * properties through kotlinx.serialization.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties with defaults may be missing when decoding: keyVersion becomes 1, status
 * becomes "active", and the optional fields become null. Every other property is required, so a
 * payload without qr_payload fails to decode.
 */
@Serializable
data class AttendeePassSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("pass_number") val passNumber: String,
    @SerialName("event_ulid") val eventUlid: String,
    @SerialName("registration_ulid") val registrationUlid: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("attendee_uid") val attendeeUid: String,
    @SerialName("attendee_name") val attendeeName: String,
    @SerialName("attendee_type") val attendeeType: String,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("qr_payload") val qrPayload: String,
    @SerialName("key_version") val keyVersion: Int = 1,
    val status: String = "active",
    @SerialName("issued_at") val issuedAt: String,
    @SerialName("revoked_at") val revokedAt: String? = null,
    @SerialName("revoke_reason") val revokeReason: String? = null,
    @SerialName("epass_pdf_url") val epassPdfUrl: String? = null
)
