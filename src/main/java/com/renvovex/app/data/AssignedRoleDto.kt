package com.renvovex.app.data

import kotlinx.serialization.Serializable

/**
 * A role held through a membership, known by its slug (for example "volunteer").
 */
@Serializable
data class AssignedRoleDto(
    val slug: String,
)
