/*
 * Holds one session's token, tenant and user identity, roles, permissions, QR signing key and gate
 * selection as an immutable record for kotlinx.serialization.
 */
package com.renvovex.app.core

import kotlinx.serialization.Serializable

/**
 * Decoding fails without token, tenantHost, tenantUlid, userPublicId or userFullName, while any
 * absent field that has a default takes that default.
 */
@Serializable
data class StoredAuthSession(
    val token: String,
    val tenantHost: String,
    val tenantUlid: String,
    val tenantNameBn: String = "",
    val tenantNameEn: String = "",
    val userPublicId: String,
    val userFullName: String,
    val userPhoneNormalized: String? = null,
    val userEmail: String? = null,
    val preferredLocale: String = "bn",
    val unlocksVolunteerMode: Boolean = false,
    val roleSlugs: List<String> = emptyList(),
    val permissions: List<String> = emptyList(),
    val qrSigningPublicKey: String? = null,
    val qrSigningKeyVersion: Int = 1,
    val selectedEventUlid: String? = null,
    val counterCode: String = "GATE-01",
    val isDeviceRevoked: Boolean = false,
)
