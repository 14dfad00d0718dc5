/*
 * Saves an attendee registered at the counter under a temporary uid, registration ulid and number,
 * then queues a spot_registration operation carrying the same temporary uid. When the server
 * reports that operation synced, applySyncOutcomes finds the queue row by opUuid and reads the
 * temporary uid from it. It then moves the attendee, its distributions and its queued operations
 * to the server's ids.
 */
package com.renvovex.app.data

import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.RegistrationTierEntity

/** Stores the spot-registered attendee locally and queues the operation for sync. */
internal suspend fun OfflineOperationsRepository.submitSpotRegistrationWrites(
    tempUid: String,
    eventUlid: String,
    tempRegUlid: String,
    tempRegNumber: String,
    fullName: String,
    normalizedPhone: String,
    batch: BatchEntity?,
    tier: RegistrationTierEntity,
    tShirtSize: String?,
    foodPreference: String?,
    collectCashNow: Boolean,
    effectiveOfflineCheckIn: Boolean,
    nowIso: String,
    counterCode: String?,
    opUuid: String,
    meta: EventSnapshotMetaEntity,
    deviceId: String,
    seq: Long,
    payloadJson: String,
) {
    // Statuses follow the flags: collectCashNow gives paid, otherwise pending_payment.
    // effectiveOfflineCheckIn gives checked_in with nowIso and counterCode as check-in time and
    // counter, otherwise registered with both left null. The batch fields are null when no batch
    // is given.
    database.attendeeDao().upsert(
        OfflineAttendeeEntity(
            attendeeUid = tempUid,
            eventUlid = eventUlid,
            registrationUlid = tempRegUlid,
            registrationNumber = tempRegNumber,
            fullName = fullName.trim(),
            primaryFullName = fullName.trim(),
            contactPhoneNormalized = normalizedPhone,
            batchUlid = batch?.publicId,
            batchCode = batch?.batchCode,
            batchNameEn = batch?.nameEn,
            passingYear = batch?.passingYear,
            attendeeType = tier.attendeeType,
            tShirtSize = tShirtSize,
            foodPreference = foodPreference,
            registrationStatus = if (collectCashNow) "paid" else "pending_payment",
            attendanceStatus = if (effectiveOfflineCheckIn) "checked_in" else "registered",
            checkedInAt = if (effectiveOfflineCheckIn) nowIso else null,
            checkedInCounter = if (effectiveOfflineCheckIn) counterCode else null,
            qrPayload = null,
        ),
    )
    // attendeeUid must be tempUid, because the id mapping reads it from this row to find what to
    // rename.
    database.pendingSyncOperationDao().insert(
        PendingSyncOperationEntity(
            operationUuid = opUuid,
            tenantUlid = meta.tenantUlid,
            eventUlid = eventUlid,
            attendeeUid = tempUid,
            operationType = "spot_registration",
            distributionItemCode = null,
            counterCode = counterCode,
            deviceId = deviceId,
            localSequence = seq,
            localTimestampIso = nowIso,
            payloadJson = payloadJson,
            syncStatus = "pending",
        ),
    )
}
