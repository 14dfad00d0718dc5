/*
 * Holds one alumni profile decoded from JSON by kotlinx.serialization, mapping each snake_case key
 * to a camelCase property and nesting the batch as a BatchSummaryDto.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails with a SerializationException unless public_id, alumni_code and full_name are
 * present; any other key may be absent and then takes its default, so a payload with only those
 * three keys yields hasPhoto false, verificationStatus "pending", directoryVisibility
 * "institution_members", both other visibilities "private" and hasLinkedUser true.
 */
@Serializable
data class AlumniProfileSummaryDto(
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
    @SerialName("has_photo") val hasPhoto: Boolean = false,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("blood_group") val bloodGroup: String? = null,
    @SerialName("verification_status") val verificationStatus: String = "pending",
    @SerialName("phone_normalized") val phoneNormalized: String? = null,
    val email: String? = null,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("emergency_contact_phone") val emergencyContactPhone: String? = null,
    @SerialName("directory_visibility") val directoryVisibility: String = "institution_members",
    @SerialName("blood_group_visibility") val bloodGroupVisibility: String = "private",
    @SerialName("emergency_contact_visibility") val emergencyContactVisibility: String = "private",
    @SerialName("has_linked_user") val hasLinkedUser: Boolean = true,
)
