/*
 * Request body whose one reaction type serializes under the JSON key reaction_type.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactPostRequestDto(
    @SerialName("reaction_type") val reactionType: String
)
