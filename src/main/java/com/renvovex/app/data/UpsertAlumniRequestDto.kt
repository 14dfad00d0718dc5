/*
 * Serializable request body for an alumni record, whose properties map to snake_case JSON names
 * through SerialName. Only fullName is required. The three visibility fields default to fixed
 * strings.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization leaves out properties still at their defaults unless the Json instance
 * sets encodeDefaults. So a body built with only fullName encodes just full_name, and the server
 * then gets no visibility values unless it applies its own.
 */
@Serializable
data class UpsertAlumniRequestDto(
    @SerialName("batch_ulid") val batchUlid: String? = null,
    @SerialName("full_name") val fullName: String,
    val phone: String? = null,
    val email: String? = null,
    val profession: String? = null,
    val organization: String? = null,
    @SerialName("current_city") val currentCity: String? = null,
    @SerialName("current_country") val currentCountry: String? = null,
    @SerialName("blood_group") val bloodGroup: String? = null,
    @SerialName("emergency_contact_phone") val emergencyContactPhone: String? = null,
    @SerialName("t_shirt_size") val tShirtSize: String? = null,
    @SerialName("bio_bn") val bioBn: String? = null,
    @SerialName("bio_en") val bioEn: String? = null,
    @SerialName("directory_visibility") val directoryVisibility: String = "institution_members",
    @SerialName("blood_group_visibility") val bloodGroupVisibility: String = "private",
    @SerialName("emergency_contact_visibility") val emergencyContactVisibility: String = "private"
)
