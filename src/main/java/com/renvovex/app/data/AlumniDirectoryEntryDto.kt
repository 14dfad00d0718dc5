/*
 * Describes one alumni directory record for kotlinx.serialization, mapping snake_case JSON keys
 * onto Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only publicId, alumniCode and fullName must be present when decoding; a missing optional key
 * becomes null, and a missing verification_status becomes "pending".
 */
@Serializable
data class AlumniDirectoryEntryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("alumni_code") val alumniCode: String,
    @SerialName("full_name") val fullName: String,
    val batch: BatchSummaryDto? = null,
    val profession: String? = null,
    val organization: String? = null,
    @SerialName("current_city") val currentCity: String? = null,
    @SerialName("current_country") val currentCountry: String? = null,
    @SerialName("bio_bn") val bioBn: String? = null,
    @SerialName("bio_en") val bioEn: String? = null,
    @SerialName("blood_group") val bloodGroup: String? = null,
    @SerialName("verification_status") val verificationStatus: String = "pending",
)
