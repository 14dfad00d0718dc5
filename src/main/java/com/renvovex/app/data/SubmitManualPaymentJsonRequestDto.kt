/*
 * Holds a manual payment submission for JSON, with kotlinx.serialization mapping three camelCase
 * properties to snake_case keys.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only paymentMethodUlid and amount are required; missing optional fields decode as null.
 */
@Serializable
data class SubmitManualPaymentJsonRequestDto(
    @SerialName("payment_method_ulid")
    val paymentMethodUlid: String,
    val amount: Double,
    @SerialName("transaction_reference")
    val transactionReference: String? = null,
    @SerialName("payer_phone")
    val payerPhone: String? = null,
    val notes: String? = null
)
