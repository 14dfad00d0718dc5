/*
 * Carries one event attendee between JSON with snake_case keys and Kotlin, where the size, age,
 * food and check-in fields may be null.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to these defaults, such as fee "0.00" and status "pending", and by default
 * the encoder leaves out values equal to them.
 */
@Serializable
data class EventAttendeeDto(
    @SerialName("attendee_uid") val attendeeUid: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("attendee_type") val attendeeType: String,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("age_group") val ageGroup: String? = null,
    @SerialName("food_preference") val foodPreference: String? = null,
    @SerialName("fee_amount") val feeAmount: String = "0.00",
    @SerialName("attendance_status") val attendanceStatus: String = "pending",
    @SerialName("checked_in_at") val checkedInAt: String? = null,
    @SerialName("checked_in_counter") val checkedInCounter: String? = null,
)
