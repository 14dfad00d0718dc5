/*
 * Room table row holding one event's cached snapshot metadata, keyed by eventUlid, including the
 * QR signing public key and its version number.
 */
package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Generation and expiry times are stored both as ISO text and as epoch milliseconds; nothing here
 * keeps the two forms in agreement.
 */
@Entity(tableName = "event_snapshot_meta")
data class EventSnapshotMetaEntity(
    @PrimaryKey val eventUlid: String,
    val tenantUlid: String,
    val tenantNameEn: String,
    val eventSlug: String,
    val eventTitleBn: String,
    val eventTitleEn: String,
    val venueName: String?,
    val startsAtIso: String,
    val endsAtIso: String?,
    val allowSpotRegistration: Boolean,
    val currency: String,
    val qrSigningPublicKey: String,
    val qrSigningKeyVersion: Int,
    val snapshotGeneratedAtIso: String,
    val expiresAtIso: String,
    val snapshotGeneratedAtEpochMs: Long,
    val expiresAtEpochMs: Long,
)
