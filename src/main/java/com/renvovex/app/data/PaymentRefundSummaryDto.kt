/*
 * Holds one payment refund summary that kotlinx.serialization decodes, mapping snake_case JSON
 * keys onto the Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amount and timestamp stay strings, and reason and refunder name default to null when their keys
 * are missing.
 */
@Serializable
data class PaymentRefundSummaryDto(
    @SerialName("public_id")
    val publicId: String,
    @SerialName("refund_amount")
    val refundAmount: String,
    val reason: String? = null,
    @SerialName("refunded_by_name")
    val refundedByName: String? = null,
    @SerialName("refunded_at")
    val refundedAt: String,
)
