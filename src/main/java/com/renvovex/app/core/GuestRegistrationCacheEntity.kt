package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cached copy of a guest's own registrations for the guest portal.
 */
@Entity(tableName = "guest_registrations", indices = [Index("eventUlid"), Index("registeredAtIso")])
data class GuestRegistrationCacheEntity(
    @PrimaryKey
    val publicId: String,
    val registrationNumber: String,
    val eventUlid: String,
    val eventTitleBn: String,
    val eventTitleEn: String,
    val registrationChannel: String,
    val isProxy: Boolean,
    val primaryFullName: String,
    val contactPhoneNormalized: String,
    val batchNameBn: String?,
    val batchNameEn: String?,
    val status: String,
    val totalAmount: String,
    val paidAmount: String,
    val currency: String,
    val registeredAtIso: String,
    val attendeesJson: String,
    val cachedAtEpochMs: Long,
)
