/*
 * Holds one community comment decoded from snake_case JSON keys, with its author nested as a
 * CommunityAuthorDto.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing status decodes as "active" and a missing can_delete as false; any other missing field
 * fails decoding.
 */
@Serializable
data class CommunityCommentDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("post_ulid") val postUlid: String,
    val body: String,
    val status: String = "active",
    val author: CommunityAuthorDto,
    @SerialName("can_delete") val canDelete: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
