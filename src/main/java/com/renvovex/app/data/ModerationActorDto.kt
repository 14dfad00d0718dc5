/*
 * Decodes a moderation actor from JSON; neither field has a default, so both keys must be present.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ModerationActorDto(
    @SerialName("user_ulid") val userUlid: String,
    @SerialName("full_name") val fullName: String,
)
