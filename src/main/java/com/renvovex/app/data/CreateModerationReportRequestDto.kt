/*
 * Declares the serializable JSON body for filing a moderation report, with snake_case keys.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only details is optional and defaults to null; the other three fields are required.
 */
@Serializable
/** Backend create-report request payload. */
data class CreateModerationReportRequestDto(
	@SerialName("target_type") val targetType: String,
	@SerialName("target_ulid") val targetUlid: String,
	@SerialName("reason_code") val reasonCode: String,
	val details: String? = null,
)
