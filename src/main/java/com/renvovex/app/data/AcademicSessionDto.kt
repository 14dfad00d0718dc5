package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An academic session record with an optional start and end year.
 */
@Serializable
data class AcademicSessionDto(
    @SerialName("public_id") val publicId: String,
    val label: String,
    @SerialName("start_year") val startYear: Int? = null,
    @SerialName("end_year")   val endYear:   Int? = null,
)
