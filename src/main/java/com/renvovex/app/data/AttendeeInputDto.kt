/*
 * Holds one attendee's registration input as a kotlinx.serialization model, mapping each property
 * to a snake_case JSON key.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, absent keys fall back to the defaults: null size and age group, and "standard"
 * food preference.
 */
@Serializable
data class AttendeeInputDto(
    @SerialName("full_name") val fullName: String,
    @SerialName("attendee_type") val attendeeType: String,
    @SerialName("registration_item_ulid") val registrationItemUlid: String,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("age_group") val ageGroup: String? = null,
    @SerialName("food_preference") val foodPreference: String = "standard",
)
