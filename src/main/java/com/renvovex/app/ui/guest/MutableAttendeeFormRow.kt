/*
 * Holds one attendee row's form values; food preference defaults to "standard" when unset.
 */
package com.renvovex.app.ui.guest

import com.renvovex.app.data.RegistrationItemDto

internal data class MutableAttendeeFormRow(
    val fullName: String,
    val selectedItem: RegistrationItemDto?,
    val tShirtSize: String?,
    val foodPreference: String = "standard",
)
