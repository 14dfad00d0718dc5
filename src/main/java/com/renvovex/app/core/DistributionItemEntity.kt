package com.renvovex.app.core

import androidx.room.Entity

/**
 * Rows are keyed by (eventUlid, code), so REPLACE inserts overwrite rows with the same code in the
 * same event.
 */
@Entity(tableName = "distribution_items", primaryKeys = ["eventUlid", "code"])
data class DistributionItemEntity(
    val publicId: String,
    val eventUlid: String,
    val code: String,
    val titleBn: String,
    val titleEn: String,
    val maxPerAttendee: Int,
    val isActive: Boolean,
    val sortOrder: Int,
)
