package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One registration item (tier) of an event. The fee stays a decimal string, so decoding never
 * rounds it; missing age bounds stay null.
 */
@Serializable
data class RegistrationItemDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("attendee_type") val attendeeType: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("min_age") val minAge: Int? = null,
    @SerialName("max_age") val maxAge: Int? = null,
    @SerialName("fee_amount") val feeAmount: String,
    val currency: String = "BDT",
    @SerialName("is_active") val isActive: Boolean = true,
)
