/*
 * Defines the Room table of locally stored attendees, one row per attendeeUid, holding each
 * attendee's registration, contact, batch and check-in details so they can be queried from the
 * device database.
 */
package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The single-column indexes back lookups by event, phone, registration number, batch code and
 * name.
 */
@Entity(
    tableName = "offline_attendees",
    indices = [
        Index(value = ["eventUlid"]),
        Index(value = ["contactPhoneNormalized"]),
        Index(value = ["registrationNumber"]),
        Index(value = ["batchCode"]),
        Index(value = ["fullName"]),
    ],
)
/**
 * attendeeUid is the primary key, so each attendee needs a distinct value. Batch, passing year,
 * size, food, check-in and QR fields are nullable, and checkedInAt is kept as text rather than a
 * parsed time.
 */
data class OfflineAttendeeEntity(
    @PrimaryKey
    val attendeeUid: String,
    val eventUlid: String,
    val registrationUlid: String,
    val registrationNumber: String,
    val fullName: String,
    val primaryFullName: String,
    val contactPhoneNormalized: String,
    val batchUlid: String?,
    val batchCode: String?,
    val batchNameEn: String?,
    val passingYear: Int?,
    val attendeeType: String,
    val tShirtSize: String?,
    val foodPreference: String?,
    val registrationStatus: String,
    val attendanceStatus: String,
    val checkedInAt: String?,
    val checkedInCounter: String?,
    val qrPayload: String?,
)
