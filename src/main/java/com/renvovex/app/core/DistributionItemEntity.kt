package com.renvovex.app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by publicId, so REPLACE inserts overwrite rows with the same publicId, not rows
 * with the same code.
 */
@Entity(tableName = "distribution_items")
data class DistributionItemEntity(
    @PrimaryKey @ColumnInfo(name = "public_id") val publicId: String,
    @ColumnInfo(name = "event_ulid") val eventUlid: String,
    val code: String,
    @ColumnInfo(name = "title_bn") val titleBn: String,
    @ColumnInfo(name = "title_en") val titleEn: String,
    @ColumnInfo(name = "max_per_attendee") val maxPerAttendee: Int,
    @ColumnInfo(name = "is_active") val isActive: Boolean,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
)
