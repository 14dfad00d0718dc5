/*
 * Branding values decoded from JSON, with snake_case keys mapped to properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent image keys decode as null; absent colours take the defaults below.
 */
@Serializable
data class BrandingDto(
    @SerialName("logo_url") val logoUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("primary_color") val primaryColor: String = "#0F766E",
    @SerialName("secondary_color") val secondaryColor: String = "#F59E0B",
)
