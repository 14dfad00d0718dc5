/*
 * Maps a user summary to and from JSON through kotlinx.serialization, pairing snake_case keys with
 * Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only publicId and fullName must be present when decoding; any other missing key falls back to
 * null, "bn" or false.
 */
@Serializable
data class UserSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("phone_normalized") val phoneNormalized: String? = null,
    val email: String? = null,
    @SerialName("preferred_locale") val preferredLocale: String = "bn",
    @SerialName("global_role") val globalRole: String? = null,
    @SerialName("two_factor_enabled") val twoFactorEnabled: Boolean = false,
)
