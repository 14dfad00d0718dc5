package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An item handed out at the distribution counter (food coupon, T-shirt, kit), with the most one
 * attendee may receive.
 */
@Serializable
data class DistributionItemDto(
    @SerialName("public_id") val publicId: String,
    val code: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("max_per_attendee") val maxPerAttendee: Int = 1,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("sort_order") val sortOrder: Int = 0,
)
