package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Network wire-format type for an announcement.
 *
 * The server's snake_case keys are mapped via [SerialName] on each property.
 *
 * @property publicId Announcement public ID.
 * @property eventUlid Optional linked event ULID.
 * @property batchUlid Optional linked batch ULID.
 * @property titleBn Headline in Bengali.
 * @property titleEn Headline in English.
 * @property bodyBn Body in Bengali.
 * @property bodyEn Body in English.
 * @property priority Priority tier raw value, `normal` by default.
 * @property isPinned Whether the announcement is pinned to the top.
 * @property isPublished Whether the announcement is published.
 * @property publishedAt Publish time, or null.
 * @property authorName Author display name, or null.
 */
@Serializable
data class AnnouncementDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("event_ulid") val eventUlid: String? = null,
    @SerialName("batch_ulid") val batchUlid: String? = null,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("body_bn") val bodyBn: String,
    @SerialName("body_en") val bodyEn: String,
    @SerialName("priority") val priority: String = "normal",
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("is_published") val isPublished: Boolean = true,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("author_name") val authorName: String? = null,
)
