/*
 * Holds one registration in the JSON shape that kotlinx.serialization reads and writes, joining
 * event titles, contact, status and amounts with an optional batch, attendees and issued passes.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without a default, such as status or total_amount, must be present or decoding fails.
 * Absent optional keys become "self", false, "BDT", null or empty lists. Amounts stay strings.
 */
@Serializable
data class RegistrationSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("event_ulid") val eventUlid: String,
    @SerialName("event_title_bn") val eventTitleBn: String,
    @SerialName("event_title_en") val eventTitleEn: String,
    @SerialName("registration_channel") val registrationChannel: String = "self",
    @SerialName("is_proxy") val isProxy: Boolean = false,
    @SerialName("primary_full_name") val primaryFullName: String,
    @SerialName("contact_phone_normalized") val contactPhoneNormalized: String,
    val batch: BatchSummaryDto? = null,
    val status: String,
    @SerialName("total_amount") val totalAmount: String,
    @SerialName("paid_amount") val paidAmount: String,
    val currency: String = "BDT",
    @SerialName("registered_at") val registeredAt: String,
    val attendees: List<EventAttendeeDto> = emptyList(),
    @SerialName("issued_passes") val issuedPasses: List<AttendeePassSummaryDto> = emptyList()
)
