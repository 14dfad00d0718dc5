package com.renvovex.app.data

import kotlinx.serialization.Serializable

/**
 * Body of a support message sent to the institution's staff.
 */
@Serializable
data class CreateSupportMessageRequestDto(
    val category: String,
    val subject: String,
    val message: String,
)
