/*
 * Holds a tenant's public institution data, decoded with kotlinx.serialization, with snake_case
 * JSON keys mapped to Kotlin property names.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults shown; tenantUlid, slug and institution have no default, so they
 * must be present.
 */
@Serializable
data class PublicInstitutionPayload(
    @SerialName("tenant_ulid") val tenantUlid: String,
    val slug: String,
    @SerialName("default_locale") val defaultLocale: String = "bn",
    val timezone: String = "Asia/Dhaka",
    val currency: String = "BDT",
    @SerialName("qr_signing_public_key") val qrSigningPublicKey: String? = null,
    @SerialName("qr_signing_key_version") val qrSigningKeyVersion: Int = 1,
    val institution: InstitutionSummaryDto,
    val branding: BrandingDto? = null,
)
