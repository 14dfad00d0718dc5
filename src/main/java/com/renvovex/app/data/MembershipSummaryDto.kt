/*
 * Decodes one membership from JSON; roles, permissions and unlocks_volunteer_mode fall back to
 * empty or false when the key is missing, while the other three keys are required.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("tenant_ulid") val tenantUlid: String,
    val status: String,
    val roles: List<AssignedRoleDto> = emptyList(),
    val permissions: List<String> = emptyList(),
    @SerialName("unlocks_volunteer_mode") val unlocksVolunteerMode: Boolean = false,
)
