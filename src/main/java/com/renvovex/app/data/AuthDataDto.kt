/*
 * Carries a decoded authentication payload: token, user and memberships.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If current_membership is absent from the JSON it decodes to null, and absent memberships become
 * an empty list.
 */
@Serializable
data class AuthDataDto(
    val token: String,
    val user: UserSummaryDto,
    @SerialName("current_membership") val currentMembership: MembershipSummaryDto? = null,
    val memberships: List<MembershipSummaryDto> = emptyList(),
)
