/*
 * Marks an attendee checked in on the device and adds a check_in entry to the pending sync queue.
 * The queue entry is written even when there is no local attendee row. It stays pending until
 * applySyncOutcomes stores the server's outcome for its opUuid.
 */
package com.renvovex.app.data

import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity

/** Checks the attendee in locally (if the attendee is known) and queues the operation. */
internal suspend fun OfflineOperationsRepository.checkInAndQueue(
    attendee: OfflineAttendeeEntity?,
    eventUlid: String,
    attendeeUid: String,
    nowIso: String,
    counterCode: String?,
    opUuid: String,
    tenantUlid: String,
    deviceId: String,
    seq: Long,
    payloadJson: String,
) {
    // With a null attendee the local check-in update is skipped, but the operation is still queued
    // by attendeeUid.
    if (attendee != null) {
        database.attendeeDao().markCheckedIn(
            eventUlid = eventUlid,
            attendeeUid = attendeeUid,
            checkedInAt = nowIso,
            counterCode = counterCode,
        )
    }
    database.pendingSyncOperationDao().insert(
        PendingSyncOperationEntity(
            operationUuid = opUuid,
            tenantUlid = tenantUlid,
            eventUlid = eventUlid,
            attendeeUid = attendeeUid,
            operationType = "check_in",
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
