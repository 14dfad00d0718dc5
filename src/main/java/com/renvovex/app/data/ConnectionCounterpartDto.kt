/*
 * Holds a user's identifiers, batch, work, location and verification status, decoded from JSON by
 * kotlinx.serialization, with snake_case keys mapped onto properties through SerialName.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userUlid and fullName have no default, so decoding fails if either key is missing; every
 * other field becomes null when its key is absent.
 */
@Serializable
data class ConnectionCounterpartDto(
    @SerialName("user_ulid") val userUlid: String,
    @SerialName("alumni_ulid") val alumniUlid: String? = null,
    @SerialName("full_name") val fullName: String,
    @SerialName("batch_name_bn") val batchNameBn: String? = null,
    @SerialName("batch_name_en") val batchNameEn: String? = null,
    @SerialName("passing_year") val passingYear: Int? = null,
    val profession: String? = null,
    val organization: String? = null,
    @SerialName("current_city") val currentCity: String? = null,
    @SerialName("current_country") val currentCountry: String? = null,
    @SerialName("verification_status") val verificationStatus: String? = null,
)
