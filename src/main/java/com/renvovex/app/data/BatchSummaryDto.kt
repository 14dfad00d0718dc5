/*
 * Describes one batch as decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * properties and optionally nesting academic campus, program, department, group and session
 * objects.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults are required, so a payload missing any of them fails to decode, while
 * the defaulted fields simply become null when absent.
 */
@Serializable
data class BatchSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("batch_code") val batchCode: String,
    @SerialName("name_bn") val nameBn: String,
    @SerialName("name_en") val nameEn: String,
    @SerialName("passing_year") val passingYear: Int,
    @SerialName("class_grade") val classGrade: String? = null,
    val campus: AcademicNodeDto? = null,
    val program: AcademicProgramDto? = null,
    val department: AcademicDepartmentDto? = null,
    val group: AcademicNodeDto? = null,
    val session: AcademicSessionDto? = null,
)
