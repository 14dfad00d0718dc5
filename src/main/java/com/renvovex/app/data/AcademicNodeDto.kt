/*
 * Decodes a JSON record with the same public_id and name keys as the department record.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the code or address keys are missing, they decode to null.
 */
@Serializable
data class AcademicNodeDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("name_bn") val nameBn: String,
    @SerialName("name_en") val nameEn: String,
    val code: String? = null,
    val address: String? = null,
)
