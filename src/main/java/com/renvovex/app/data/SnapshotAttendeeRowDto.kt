/*
 * Holds one attendee row decoded by kotlinx.serialization, with each snake_case JSON key mapped to
 * a camelCase Kotlin property.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default must be present in the input, or decoding throws. These are the
 * attendee uid, registration ulid and number, both names, normalized phone, attendee type and both
 * statuses. The others may be absent and become null, or an empty list for distributed item codes.
 * Check-in time and QR payload stay unparsed strings.
 */
@Serializable
data class SnapshotAttendeeRowDto(
    @SerialName("attendee_uid") val attendeeUid: String,
    @SerialName("registration_ulid") val registrationUlid: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("primary_full_name") val primaryFullName: String,
    @SerialName("contact_phone_normalized") val contactPhoneNormalized: String,
    @SerialName("batch_ulid") val batchUlid: String? = null,
    @SerialName("batch_code") val batchCode: String? = null,
    @SerialName("batch_name_en") val batchNameEn: String? = null,
    @SerialName("passing_year") val passingYear: Int? = null,
    @SerialName("attendee_type") val attendeeType: String,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("food_preference") val foodPreference: String? = null,
    @SerialName("registration_status") val registrationStatus: String,
    @SerialName("attendance_status") val attendanceStatus: String,
    @SerialName("checked_in_at") val checkedInAt: String? = null,
    @SerialName("checked_in_counter") val checkedInCounter: String? = null,
    @SerialName("distributed_item_codes") val distributedItemCodes: List<String> = emptyList(),
    @SerialName("qr_payload") val qrPayload: String? = null,
)
