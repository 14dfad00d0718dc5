/*
 * Room row for one cached guest announcement keyed by publicId, with Bengali and English title and
 * body, pin and publish flags, and the time it was cached.
 */
package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index matches the leading sort keys of the DAO's observeAll query.
 */
@Entity(tableName = "guest_announcements", indices = [Index(value = ["isPinned", "publishedAtIso"])])
data class GuestAnnouncementCacheEntity(
    @PrimaryKey val publicId: String,
    val eventUlid: String?,
    val batchUlid: String?,
    val titleBn: String,
    val titleEn: String,
    val bodyBn: String,
    val bodyEn: String,
    val priority: String,
    val isPinned: Boolean,
    val isPublished: Boolean,
    val publishedAtIso: String?,
    val authorName: String?,
    val cachedAtEpochMs: Long,
)
