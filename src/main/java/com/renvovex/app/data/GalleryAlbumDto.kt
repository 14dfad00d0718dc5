/*
 * Describes one gallery album as exchanged in serialized form, mapping snake_case keys to Kotlin
 * properties.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, keys absent from the input take these defaults, such as zero photos and
 * published; publicId and both titles have no default, so each must be present.
 */
@Serializable
data class GalleryAlbumDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("event_ulid") val eventUlid: String? = null,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("description_bn") val descriptionBn: String? = null,
    @SerialName("description_en") val descriptionEn: String? = null,
    @SerialName("photo_count") val photoCount: Int = 0,
    @SerialName("cover_media_url") val coverMediaUrl: String? = null,
    @SerialName("is_published") val isPublished: Boolean = true,
)
