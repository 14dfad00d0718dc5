/*
 * Serializable push-token status payload with snake_case JSON keys; defaults describe an active
 * android device with locale "bn".
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushTokenStatusDto(
    @SerialName("device_uid") val deviceUid: String,
    val platform: String = "android",
    val locale: String = "bn",
    @SerialName("is_active") val isActive: Boolean = true
)
