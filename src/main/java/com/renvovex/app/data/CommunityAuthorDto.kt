/*
 * Decodes an author record from JSON, mapping its snake_case keys onto Kotlin properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if user_ulid or full_name is missing, while every other field falls back to null
 * when its key is absent.
 */
@Serializable
data class CommunityAuthorDto(
    @SerialName("user_ulid")
    val userUlid: String,
    @SerialName("alumni_ulid")
    val alumniUlid: String? = null,
    @SerialName("full_name")
    val fullName: String,
    @SerialName("batch_name_bn")
    val batchNameBn: String? = null,
    @SerialName("batch_name_en")
    val batchNameEn: String? = null,
    val profession: String? = null,
    @SerialName("current_city")
    val currentCity: String? = null,
)
