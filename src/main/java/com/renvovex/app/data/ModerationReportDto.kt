/*
 * Describes one moderation report as a JSON payload, mapping snake_case keys onto Kotlin
 * properties, with the reporter and resolver held as nested ModerationActorDto objects.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys that have defaults may be missing from the input: a missing status decodes as "open", and
 * missing optional text, resolver or timestamps decode as null. Missing required keys, such as
 * reporter or created_at, make decoding fail.
 */
@Serializable
data class ModerationReportDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("target_type") val targetType: String,
    @SerialName("target_ulid") val targetUlid: String,
    @SerialName("target_preview") val targetPreview: String? = null,
    @SerialName("target_status") val targetStatus: String? = null,
    @SerialName("reason_code") val reasonCode: String,
    val details: String? = null,
    val status: String = "open",
    @SerialName("resolution_note") val resolutionNote: String? = null,
    val reporter: ModerationActorDto,
    @SerialName("resolved_by") val resolvedBy: ModerationActorDto? = null,
    @SerialName("resolved_at") val resolvedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
)
