/*
 * Records a manual check-in offline. It first marks the attendee as checked in locally, then
 * queues a pending sync operation of type manual_check_in. The queued operation carries the same
 * timestamp, counter, device sequence and payload.
 */
package com.renvovex.app.data

import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity

internal suspend fun OfflineOperationsRepository.recordManualCheckIn(
    attendee: OfflineAttendeeEntity,
    nowIso: String,
    counterCode: String,
    opUuid: String,
    meta: EventSnapshotMetaEntity,
    deviceId: String,
    seq: Long,
    payloadJson: String,
) {
    database.attendeeDao().markCheckedIn(
        attendee.eventUlid, attendee.attendeeUid, nowIso, counterCode,
    )
    // The queued row lets storeSnapshot re-apply this check-in if a later snapshot replaces the
    // attendee table before the operation is synced.
    database.pendingSyncOperationDao().insert(
        PendingSyncOperationEntity(
            operationUuid = opUuid, tenantUlid = meta.tenantUlid,
            eventUlid = attendee.eventUlid, attendeeUid = attendee.attendeeUid,
            operationType = "manual_check_in", distributionItemCode = null,
            counterCode = counterCode, deviceId = deviceId, localSequence = seq,
            localTimestampIso = nowIso, payloadJson = payloadJson, syncStatus = "pending",
        ),
    )
}
