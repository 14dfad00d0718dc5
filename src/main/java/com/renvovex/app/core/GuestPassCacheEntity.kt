/*
 * Room entity for the guest_passes cache table, one row per pass keyed by passUlid, holding
 * attendee, event, QR and link details plus its cache time.
 */
package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexes on registrationUlid and eventUlid speed up queries that filter passes by registration or
 * by event.
 */
@Entity(tableName = "guest_passes", indices = [Index("registrationUlid"), Index("eventUlid")])
data class GuestPassCacheEntity(
    @PrimaryKey val passUlid: String,
    val registrationUlid: String,
    val registrationNumber: String,
    val eventUlid: String,
    val attendeeUid: String,
    val attendeeName: String,
    val attendeeType: String,
    val tShirtSize: String?,
    val passCode: String,
    val qrPayload: String,
    val status: String,
    val eventTitleBn: String,
    val eventTitleEn: String,
    val startsAt: String?,
    val receiptUrl: String?,
    val epassUrl: String,
    val cachedAtEpochMs: Long,
)
