/*
 * Carries a connection request's recipient and an optional note for JSON serialization.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so construction may omit any of them.
 */
@Serializable
data class ConnectionRequestDto(
    @SerialName("recipient_user_ulid") val recipientUserUlid: String? = null,
    @SerialName("recipient_alumni_ulid") val recipientAlumniUlid: String? = null,
    val note: String? = null,
)
