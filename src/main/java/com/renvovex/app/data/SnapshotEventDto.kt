package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The event a volunteer snapshot belongs to. starts_at is required; venue and end time may be
 * absent.
 */
@Serializable
data class SnapshotEventDto(
    @SerialName("public_id") val publicId: String,
    val slug: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("venue_name") val venueName: String? = null,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("allow_spot_registration") val allowSpotRegistration: Boolean = false,
    val currency: String = "BDT",
)
