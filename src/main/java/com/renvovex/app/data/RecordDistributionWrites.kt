/*
 * Records that a distribution item was handed to an attendee, then queues a distribute_item
 * operation for sync. Both rows carry opUuid, which links the local hand-out to its queue entry.
 * The attendee uid and event come from the local attendee row rather than from separate arguments.
 */
package com.renvovex.app.data

import com.renvovex.app.core.AttendeeDistributionEntity
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity

/** Records the hand-out locally and queues the operation for sync. */
internal suspend fun OfflineOperationsRepository.recordDistributionWrites(
    attendee: OfflineAttendeeEntity,
    item: DistributionItemEntity,
    opUuid: String,
    counterCode: String,
    nowIso: String,
    meta: EventSnapshotMetaEntity,
    deviceId: String,
    seq: Long,
) {
    // When a spot registration with a temporary uid later syncs, applySyncOutcomes rewrites
    // attendeeUid on these distribution rows to the server's uid.
    database.attendeeDistributionDao().insert(
        AttendeeDistributionEntity(
            attendeeUid = attendee.attendeeUid,
            eventUlid = attendee.eventUlid,
            itemCode = item.code,
            operationUuid = opUuid,
            counterCode = counterCode,
            distributedAtIso = nowIso,
        ),
    )
    // payloadJson is null because the item travels in distributionItemCode, and tenantUlid is
    // taken from the event snapshot meta.
    database.pendingSyncOperationDao().insert(
        PendingSyncOperationEntity(
            operationUuid = opUuid,
            tenantUlid = meta.tenantUlid,
            eventUlid = attendee.eventUlid,
            attendeeUid = attendee.attendeeUid,
            operationType = "distribute_item",
            distributionItemCode = item.code,
            counterCode = counterCode,
            deviceId = deviceId,
            localSequence = seq,
            localTimestampIso = nowIso,
            payloadJson = null,
            syncStatus = "pending",
        ),
    )
}
