/*
 * Holds the same user and membership fields as AuthDataDto, but without a token.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent membership fields decode to null or to an empty list, so neither causes a decoding error.
 */
@Serializable
data class AuthMeDataDto(
    val user: UserSummaryDto,
    @SerialName("current_membership") val currentMembership: MembershipSummaryDto? = null,
    val memberships: List<MembershipSummaryDto> = emptyList(),
)
