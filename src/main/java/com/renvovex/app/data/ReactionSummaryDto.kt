/*
 * Describes the reaction summary for one post as serialized JSON, with defaults so a missing
 * viewer reaction or missing counts still decode.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionSummaryDto(
    @SerialName("post_ulid") val postUlid: String,
    @SerialName("viewer_reaction") val viewerReaction: String? = null,
    @SerialName("reactions_count") val reactionsCount: Int = 0,
    @SerialName("reaction_counts") val reactionCounts: ReactionCountsDto = ReactionCountsDto(),
)
