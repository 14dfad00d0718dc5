/*
 * Holds one gallery photo decoded by kotlinx.serialization from snake_case JSON keys, where
 * publicId, albumUlid and mediaUrl have no defaults, so decoding fails when any of them is absent.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional keys take the defaults below, so a missing mime_type gives image/jpeg and a
 * missing file_size_bytes gives 0.
 */
@Serializable
data class GalleryPhotoDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("album_ulid") val albumUlid: String,
    @SerialName("event_ulid") val eventUlid: String? = null,
    @SerialName("caption_bn") val captionBn: String? = null,
    @SerialName("caption_en") val captionEn: String? = null,
    @SerialName("mime_type") val mimeType: String = "image/jpeg",
    @SerialName("file_size_bytes") val fileSizeBytes: Long = 0L,
    @SerialName("media_url") val mediaUrl: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("created_at") val createdAt: String? = null
)
