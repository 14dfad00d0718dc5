/*
 * Carries the result of a spot registration, with kotlinx.serialization mapping snake_case keys
 * onto these camelCase properties, including attendees and issued passes.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amounts stay as strings; when keys are absent, currency falls back to BDT, both lists to empty,
 * and eventUlid to null.
 */
@Serializable
data class SpotRegistrationResultDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("event_ulid") val eventUlid: String? = null,
    val status: String,
    @SerialName("total_amount") val totalAmount: String,
    @SerialName("paid_amount") val paidAmount: String,
    val currency: String = "BDT",
    val attendees: List<EventAttendeeDto> = emptyList(),
    @SerialName("issued_passes") val issuedPasses: List<AttendeePassSummaryDto> = emptyList(),
)
