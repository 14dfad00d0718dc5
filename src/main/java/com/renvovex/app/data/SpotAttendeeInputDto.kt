/*
 * Holds one attendee's details for a spot registration request, serialized to snake_case JSON
 * keys.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name and registration item ULID are required; the other fields have defaults.
 */
@Serializable
data class SpotAttendeeInputDto(
  @SerialName("full_name") val fullName: String,
  @SerialName("attendee_type") val attendeeType: String = "primary_alumni",
  @SerialName("registration_item_ulid") val registrationItemUlid: String,
  @SerialName("t_shirt_size") val tShirtSize: String? = null,
  @SerialName("food_preference") val foodPreference: String = "standard"
)
