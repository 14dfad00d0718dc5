/*
 * Holds one payment verification record that kotlinx.serialization decodes, mapping the snake_case
 * JSON keys to properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON may omit verifierName and notes, which become null; the other four fields are required.
 */
@Serializable
data class PaymentVerificationSummaryDto(
    @SerialName("public_id") val publicId: String,
    val decision: String,
    @SerialName("verifier_role_scope") val verifierRoleScope: String,
    @SerialName("verifier_name") val verifierName: String? = null,
    val notes: String? = null,
    @SerialName("verified_at") val verifiedAt: String,
)
