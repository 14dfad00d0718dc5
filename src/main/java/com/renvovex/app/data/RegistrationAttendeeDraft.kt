/*
 * Holds one attendee's entry linked to a registration item; only tShirtSize may be null.
 */
package com.renvovex.app.data

data class RegistrationAttendeeDraft(
    val fullName: String,
    val attendeeType: String,
    val registrationItemUlid: String,
    val tShirtSize: String?,
    val foodPreference: String = "standard",
)
