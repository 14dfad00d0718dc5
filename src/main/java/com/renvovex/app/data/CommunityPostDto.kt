/*
 * Describes one community post as read through kotlinx.serialization, with @SerialName mapping
 * snake_case keys onto the properties and nesting the author and per-type reaction counts.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only publicId, body, author, createdAt and updatedAt lack defaults, so input missing any of them
 * fails to decode. Every other field falls back to its default when absent: "general" post type,
 * "active" status, zero counts, and null batch and event details. The timestamps stay unparsed
 * strings.
 */
@Serializable
data class CommunityPostDto(
    @SerialName("public_id")
    val publicId: String,
    @SerialName("post_type")
    val postType: String = "general",
    val title: String? = null,
    val body: String,
    val status: String = "active",
    @SerialName("is_pinned")
    val isPinned: Boolean = false,
    @SerialName("comments_count")
    val commentsCount: Int = 0,
    @SerialName("reactions_count")
    val reactionsCount: Int = 0,
    @SerialName("reaction_counts")
    val reactionCounts: ReactionCountsDto = ReactionCountsDto(),
    @SerialName("viewer_reaction")
    val viewerReaction: String? = null,
    val author: CommunityAuthorDto,
    @SerialName("batch_ulid")
    val batchUlid: String? = null,
    @SerialName("batch_name_bn")
    val batchNameBn: String? = null,
    @SerialName("batch_name_en")
    val batchNameEn: String? = null,
    @SerialName("event_ulid")
    val eventUlid: String? = null,
    @SerialName("event_title_bn")
    val eventTitleBn: String? = null,
    @SerialName("event_title_en")
    val eventTitleEn: String? = null,
    @SerialName("can_edit")
    val canEdit: Boolean = false,
    @SerialName("can_moderate")
    val canModerate: Boolean = false,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("updated_at")
    val updatedAt: String,
)
