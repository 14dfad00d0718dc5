/*
 * Holds the fields of an account registration request for kotlinx.serialization, and maps the
 * camelCase properties to snake_case keys through SerialName.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must supply only the name, phone and both password fields, because every other field has
 * a default.
 */
@Serializable
data class RegisterRequestDto(
    @SerialName("full_name")
    val fullName: String,
    val phone: String,
    val email: String? = null,
    val password: String,
    @SerialName("password_confirmation")
    val passwordConfirmation: String,
    @SerialName("preferred_locale")
    val preferredLocale: String = "bn",
    val consents: List<String>? = null,
    @SerialName("device_name")
    val deviceName: String? = null,
    @SerialName("device_uid")
    val deviceUid: String? = null,
    val platform: String = "android",
)
