/*
 * Decodes a department record from JSON with kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the code or program_ulid keys are missing, they decode to null; the other three keys must be
 * present.
 */
@Serializable
/** Department / branch. */
data class AcademicDepartmentDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("name_bn") val nameBn: String,
    @SerialName("name_en") val nameEn: String,
    val code: String? = null,
    @SerialName("program_ulid") val programUlid: String? = null,
)
