/*
 * Defines the JSON body for creating a registration, with kotlinx.serialization mapping each
 * property to its snake_case key.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if primary_full_name, contact_phone or attendees is missing, since they have no
 * defaults; the other fields fall back to false or null.
 */
@Serializable
data class CreateRegistrationRequestDto(
    @SerialName("is_proxy")    val isProxy: Boolean = false,
    @SerialName("batch_ulid")  val batchUlid: String? = null,
    @SerialName("primary_alumni_ulid") val primaryAlumniUlid: String? = null,
    @SerialName("primary_full_name") val primaryFullName: String,
    @SerialName("contact_phone")  val contactPhone: String,
    @SerialName("contact_email")  val contactEmail: String? = null,
    val notes: String? = null,
    val attendees: List<AttendeeInputDto>,
)
