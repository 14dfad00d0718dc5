/*
 * Request body that serialises the chosen option's identifier under the key option_ulid.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastVoteRequestDto(
    @SerialName("option_ulid") val optionUlid: String,
)
