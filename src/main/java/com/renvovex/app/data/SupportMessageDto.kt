package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A support message as stored by the server; message is the confirmation text shown to the
 * sender. A missing status reads as "open".
 */
@Serializable
data class SupportMessageDto(
    @SerialName("public_id") val publicId: String,
    val category: String,
    val subject: String,
    val message: String,
    val status: String = "open",
    @SerialName("created_at") val createdAt: String? = null,
)
