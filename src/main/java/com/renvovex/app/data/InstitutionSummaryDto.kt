/*
 * Serializable institution summary that maps snake_case JSON keys onto Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InstitutionSummaryDto(
    @SerialName("public_id")
    val publicId: String,
    @SerialName("name_bn")
    val nameBn: String,
    @SerialName("name_en")
    val nameEn: String,
    @SerialName("institution_type")
    val institutionType: String = "school",
)
