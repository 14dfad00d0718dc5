/*
 * Carries a connection-request response as one serializable action string.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RespondConnectionRequestDto(
    val action: String,
)
