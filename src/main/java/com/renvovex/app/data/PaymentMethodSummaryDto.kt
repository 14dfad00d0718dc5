package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A manual payment method (a mobile-banking or bank account) guests pay into. Account and
 * instruction fields may be absent and stay null; a missing is_active reads as true.
 */
@Serializable
data class PaymentMethodSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("provider_code") val providerCode: String,
    @SerialName("account_name") val accountName: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    @SerialName("instructions_bn") val instructionsBn: String? = null,
    @SerialName("instructions_en") val instructionsEn: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
)
