/*
 * Defines a registration payload of contact details, optional cash collection and attendees,
 * mapped to snake_case JSON keys with kotlinx.serialization.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if the name, phone or attendees key is missing, since only these lack defaults.
 */
@Serializable
data class SpotRegistrationRequestDto(
    @SerialName("batch_ulid") val batchUlid: String? = null,
    @SerialName("primary_full_name") val primaryFullName: String,
    @SerialName("contact_phone") val contactPhone: String,
    @SerialName("contact_email") val contactEmail: String? = null,
    val notes: String? = null,
    @SerialName("collect_cash_now") val collectCashNow: Boolean = true,
    @SerialName("cash_amount") val cashAmount: Double? = null,
    @SerialName("cash_notes") val cashNotes: String? = null,
    val attendees: List<SpotAttendeeInputDto>,
)
