package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A public event with its registration items (the tiers a guest picks from). Decoding fails
 * without public_id or the titles; a missing starts_at stays null and a missing currency reads as
 * "BDT".
 */
@Serializable
data class EventSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("starts_at") val startsAt: String? = null,
    val currency: String = "BDT",
    val items: List<RegistrationItemDto> = emptyList(),
)
