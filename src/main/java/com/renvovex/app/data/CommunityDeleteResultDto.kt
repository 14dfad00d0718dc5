/*
 * Holds a delete response: the item's public_id and its resulting status.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing deleted key decodes as true.
 */
@Serializable
data class CommunityDeleteResultDto(
    val deleted: Boolean = true,
    @SerialName("public_id") val publicId: String,
    val status: String,
)
