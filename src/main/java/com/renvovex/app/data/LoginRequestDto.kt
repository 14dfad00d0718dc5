/*
 * Carries login credentials, with an optional second-factor code and device details, as a
 * serializable request body.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The code and device fields are serialized under snake_case names, and platform is "android"
 * unless a caller sets it.
 */
@Serializable
data class LoginRequestDto(
    val identifier: String,
    val password: String,
    @SerialName("two_factor_code") val twoFactorCode: String? = null,
    @SerialName("device_name") val deviceName: String? = null,
    @SerialName("device_uid") val deviceUid: String? = null,
    val platform: String = "android"
)
