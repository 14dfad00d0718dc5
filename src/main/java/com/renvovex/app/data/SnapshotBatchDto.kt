package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A batch as carried in a volunteer snapshot; code and class grade may be absent.
 */
@Serializable
data class SnapshotBatchDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("batch_code") val batchCode: String? = null,
    @SerialName("name_bn") val nameBn: String,
    @SerialName("name_en") val nameEn: String,
    @SerialName("passing_year") val passingYear: Int,
    @SerialName("class_grade") val classGrade: String? = null,
)
