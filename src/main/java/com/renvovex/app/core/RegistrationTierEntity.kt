package com.renvovex.app.core

/**
 * The (eventUlid, publicId) key backs lookups by event. feeAmount is kept as text, not a number.
 */
@androidx.room.Entity(
    tableName = "registration_tiers",
    primaryKeys = ["eventUlid", "publicId"],
)
data class RegistrationTierEntity(
    val publicId: String,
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
