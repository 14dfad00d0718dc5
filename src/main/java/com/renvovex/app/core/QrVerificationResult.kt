/*
 * Holds the outcome of checking a QR token: validity, signature and revocation flags, a status,
 * decoded identifiers, latency in two units, and an optional reason.
 */
package com.renvovex.app.core

data class QrVerificationResult(
    val valid: Boolean,
    val signatureValid: Boolean,
    val isRevoked: Boolean,
    val status: QrVerificationStatus,
    val payloadVersion: String? = null,
    val tenantUlid: String? = null,
    val eventUlid: String? = null,
    val attendeeUid: String? = null,
    val keyVersion: Int? = null,
    val tokenHashHex: String? = null,
    val verificationLatencyMs: Long = 0L,
    val verificationLatencyMicros: Long = 0L,
    val reason: String? = null
)
