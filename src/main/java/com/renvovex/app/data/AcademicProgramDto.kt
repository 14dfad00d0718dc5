package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An academic program record.
 */
@Serializable
data class AcademicProgramDto(
    @SerialName("public_id")  val publicId: String,
    @SerialName("name_bn")    val nameBn: String,
    @SerialName("name_en")    val nameEn: String,
    val code: String? = null,
    @SerialName("campus_ulid") val campusUlid: String? = null,
    @SerialName("level_type") val levelType: String? = null,
)
