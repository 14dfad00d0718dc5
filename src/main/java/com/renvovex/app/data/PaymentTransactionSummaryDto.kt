/*
 * Holds one payment transaction summary decoded from JSON by kotlinx.serialization, with each
 * snake_case key mapped to a camelCase property. Money values stay strings, so any arithmetic
 * needs parsing first.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default must be present in the input, or decoding fails. Absent optional
 * keys fall back to their defaults: for example, a payload without refunded_amount or currency
 * yields "0.00" and "BDT", empty event titles, no refunds and null proof and receipt links.
 */
@Serializable
data class PaymentTransactionSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("receipt_number") val receiptNumber: String,
    @SerialName("registration_ulid") val registrationUlid: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("primary_full_name") val primaryFullName: String,
    @SerialName("event_ulid") val eventUlid: String,
    @SerialName("event_title_bn") val eventTitleBn: String = "",
    @SerialName("event_title_en") val eventTitleEn: String = "",
    @SerialName("payment_method_ulid") val paymentMethodUlid: String,
    @SerialName("provider_code") val providerCode: String,
    val amount: String,
    @SerialName("refunded_amount") val refundedAmount: String = "0.00",
    @SerialName("net_amount") val netAmount: String,
    val currency: String = "BDT",
    @SerialName("transaction_reference") val transactionReference: String? = null,
    @SerialName("payer_phone_normalized") val payerPhoneNormalized: String? = null,
    @SerialName("has_proof") val hasProof: Boolean = false,
    @SerialName("proof_url") val proofUrl: String? = null,
    @SerialName("receipt_pdf_url") val receiptPdfUrl: String? = null,
    @SerialName("verification_status") val verificationStatus: String,
    val verification: PaymentVerificationSummaryDto? = null,
    val refunds: List<PaymentRefundSummaryDto> = emptyList(),
    val notes: String? = null,
    @SerialName("submitted_at") val submittedAt: String,
)
