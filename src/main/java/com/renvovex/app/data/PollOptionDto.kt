/*
 * Maps one poll option from snake_case JSON keys to properties: an id, two labels, a sort position
 * and optional vote results.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys that have defaults may be left out of the JSON, so vote fields stay null, but a missing id
 * or label makes decoding fail.
 */
@Serializable
data class PollOptionDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("label_bn") val labelBn: String,
    @SerialName("label_en") val labelEn: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("vote_count") val voteCount: Int? = null,
    @SerialName("vote_percentage") val votePercentage: Double? = null
)
