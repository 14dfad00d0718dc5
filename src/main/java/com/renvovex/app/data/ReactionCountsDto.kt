/*
 * Counts per reaction kind; any field missing from the JSON decodes as zero.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ReactionCountsDto(
    val like: Int = 0,
    val celebrate: Int = 0,
    val heart: Int = 0,
    val support: Int = 0
)
