package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cached schedule rows for the guest portal.
 */
@Entity(tableName = "guest_schedule_items", indices = [Index(value = ["eventUlid", "sortOrder"])])
data class GuestScheduleCacheEntity(
    @PrimaryKey
    val publicId: String,
    val eventUlid: String,
    val titleBn: String,
    val titleEn: String,
    val descriptionBn: String?,
    val descriptionEn: String?,
    val venueHall: String?,
    val speakerOrLead: String?,
    val startsAtIso: String,
    val endsAtIso: String?,
    val sortOrder: Int,
    val isPublished: Boolean,
    val cachedAtEpochMs: Long,
)
