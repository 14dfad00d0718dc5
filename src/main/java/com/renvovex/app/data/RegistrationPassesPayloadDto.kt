/*
 * Decodes a registration with its attendee pass summaries, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the signing key, key version or passes are missing from the payload, their defaults are used
 * instead of decoding failing.
 */
@Serializable
data class RegistrationPassesPayloadDto(
    @SerialName("registration_ulid") val registrationUlid: String,
    @SerialName("registration_status") val registrationStatus: String,
    @SerialName("qr_signing_public_key") val qrSigningPublicKey: String = "",
    @SerialName("qr_signing_key_version") val qrSigningKeyVersion: Int = 1,
    val passes: List<AttendeePassSummaryDto> = emptyList(),
)
