package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Offline snapshot of a volunteer event: the event itself, its distribution
 * and registration items, batches and attendees, plus the QR signing public
 * key, its key version and the hashes of revoked tokens.
 */
@Serializable
data class VolunteerEventSnapshotDto(
    @SerialName("snapshot_generated_at") val snapshotGeneratedAt: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("tenant_ulid") val tenantUlid: String,
    @SerialName("tenant_name_en") val tenantNameEn: String,
    val event: SnapshotEventDto,
    @SerialName("qr_signing_public_key") val qrSigningPublicKey: String,
    @SerialName("qr_signing_key_version") val qrSigningKeyVersion: Int,
    @SerialName("revoked_token_hashes") val revokedTokenHashes: List<String> = emptyList(),
    @SerialName("distribution_items") val distributionItems: List<DistributionItemDto> = emptyList(),
    @SerialName("registration_items") val registrationItems: List<RegistrationItemDto> = emptyList(),
    val batches: List<SnapshotBatchDto> = emptyList(),
    val attendees: List<SnapshotAttendeeRowDto> = emptyList(),
)
