package com.renvovex.app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique pair allows at most one attendee row per registration within an event, so a second
 * insert fails even with a different attendee_uid. The single-column indexes back lookups by
 * registration number, phone and attendance status.
 */
@Entity(
    tableName = "offline_attendees",
    indices = [
        Index(value = ["event_ulid"]),
        Index(value = ["registration_ulid"]),
        Index(value = ["registration_number"]),
        Index(value = ["contact_phone_normalized"]),
        Index(value = ["attendance_status"]),
        Index(value = ["event_ulid", "registration_ulid"], unique = true),
    ],
)
/**
 * attendeeUid is the primary key. The batch fields and passing year are nullable, so an attendee
 * may have no batch.
 */
data class OfflineAttendeeEntity(
    @PrimaryKey
    @ColumnInfo(name = "attendee_uid") val attendeeUid: String,
    @ColumnInfo(name = "event_ulid") val eventUlid: String,
    @ColumnInfo(name = "registration_ulid") val registrationUlid: String,
    @ColumnInfo(name = "registration_number") val registrationNumber: String,
    @ColumnInfo(name = "full_name") val fullName: String,
    @ColumnInfo(name = "primary_full_name") val primaryFullName: String,
    @ColumnInfo(name = "contact_phone_normalized") val contactPhoneNormalized: String,
    @ColumnInfo(name = "batch_ulid") val batchUlid: String?,
    @ColumnInfo(name = "batch_code") val batchCode: String?,
    @ColumnInfo(name = "batch_name_en") val batchNameEn: String?,
    @ColumnInfo(name = "passing_year") val passingYear: Int?,
    @ColumnInfo(name = "attendee_type") val attendeeType: String,
    @ColumnInfo(name = "t_shirt_size") val tShirtSize: String?,
    @ColumnInfo(name = "food_preference") val foodPreference: String?,
    @ColumnInfo(name = "registration_status") val registrationStatus: String,
    @ColumnInfo(name = "attendance_status") val attendanceStatus: String,
    @ColumnInfo(name = "checked_in_at") val checkedInAt: String?,
    @ColumnInfo(name = "checked_in_counter") val checkedInCounter: String?,
    @ColumnInfo(name = "qr_payload") val qrPayload: String?,
)
