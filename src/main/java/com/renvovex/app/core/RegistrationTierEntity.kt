package com.renvovex.app.core

import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The eventUlid index backs lookups by event. feeAmount is kept as text, not a number.
 */
@androidx.room.Entity(
    tableName = "registration_tiers",
    indices = [Index("eventUlid")],
)
data class RegistrationTierEntity(
    @PrimaryKey val publicId: String,
    val eventUlid: String,
    val attendeeType: String,
    val titleBn: String,
    val titleEn: String,
    val minAge: Int?,
    val maxAge: Int?,
    val feeAmount: String,
    val currency: String,
    val isActive: Boolean,
)
