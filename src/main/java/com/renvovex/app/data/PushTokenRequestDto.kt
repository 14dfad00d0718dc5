/*
 * Request body for registering a device push token, serialized with snake_case keys for its id
 * fields.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * registerNow sets platform and locale explicitly, mapping any locale other than en to bn.
 */
@Serializable
data class PushTokenRequestDto(
    @SerialName("device_uid")
    val deviceUid: String,
    @SerialName("fcm_token")
    val fcmToken: String,
    val platform: String = "android",
    val locale: String = "bn",
)
