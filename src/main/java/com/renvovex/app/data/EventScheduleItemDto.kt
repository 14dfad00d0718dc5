package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One session of an event's schedule. Times stay unparsed ISO strings; the optional text fields
 * stay null when absent.
 */
@Serializable
data class EventScheduleItemDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("event_ulid") val eventUlid: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("description_bn") val descriptionBn: String? = null,
    @SerialName("description_en") val descriptionEn: String? = null,
    @SerialName("venue_hall") val venueHall: String? = null,
    @SerialName("speaker_or_lead") val speakerOrLead: String? = null,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("is_published") val isPublished: Boolean = true,
)
