/*
 * Replaces an event's locally stored snapshot, then replays operations that are not yet synced on
 * top of it. Snapshot metadata is upserted first. Each per-event table is then cleared by the
 * event's public id and refilled from the supplied lists. Finally the event's pending operations
 * are read and applied: check-ins mark attendees again, distributions re-insert their records, and
 * spot registrations rebuild attendees missing from the new data.
 */
package com.renvovex.app.data

import com.renvovex.app.core.AttendeeDistributionEntity
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.RevokedTokenHashEntity

internal suspend fun OfflineOperationsRepository.storeSnapshot(
    meta: EventSnapshotMetaEntity,
    snapshot: VolunteerEventSnapshotDto,
    attendees: List<OfflineAttendeeEntity>,
    revokedHashes: List<RevokedTokenHashEntity>,
    distItems: List<DistributionItemEntity>,
    preExistingDistributions: List<AttendeeDistributionEntity>,
    tiers: List<RegistrationTierEntity>,
    batches: List<BatchEntity>,
    batchByUlid: Map<String, BatchEntity>,
) {
    database.snapshotMetaDao().upsert(meta)
    // Each delete runs before its insert, so rows absent from the new snapshot do not survive, and
    // the event's public id scopes every table.
    database.attendeeDao().deleteByEvent(snapshot.event.publicId)
    database.attendeeDao().insertAll(attendees)
    database.revokedTokenHashDao().deleteByEvent(snapshot.event.publicId)
    database.revokedTokenHashDao().insertAll(revokedHashes)
    database.distributionItemDao().deleteByEvent(snapshot.event.publicId)
    database.distributionItemDao().insertAll(distItems)
    database.attendeeDistributionDao().deleteByEvent(snapshot.event.publicId)
    database.attendeeDistributionDao().insertAll(preExistingDistributions)
    database.registrationTierDao().deleteByEvent(snapshot.event.publicId)
    database.registrationTierDao().insertAll(tiers)
    database.batchDao().deleteByEvent(snapshot.event.publicId)
    database.batchDao().insertAll(batches)

    // Re-apply operations that are not yet synced on top of the fresh snapshot.
    val unsyncedOps = database.pendingSyncOperationDao()
        .getUnsyncedForEvent(snapshot.event.publicId)
    for (op in unsyncedOps) {
        // Operations without an attendee uid are skipped, and operation types not matched below do
        // nothing.
        val uid = op.attendeeUid ?: continue
        when (op.operationType) {
            "check_in", "manual_check_in" -> {
                database.attendeeDao().markCheckedIn(
                    snapshot.event.publicId, uid, op.localTimestampIso, op.counterCode,
                )
            }
            "distribute_item" -> {
                // A distribution operation lacking an item code is skipped; otherwise its rebuilt
                // record keeps the operation's uuid, counter and local timestamp.
                val itemCode = op.distributionItemCode ?: continue
                val item = AttendeeDistributionEntity(
                    attendeeUid = uid,
                    eventUlid = snapshot.event.publicId,
                    itemCode = itemCode,
                    operationUuid = op.operationUuid,
                    counterCode = op.counterCode,
                    distributedAtIso = op.localTimestampIso,
                )
                database.attendeeDistributionDao().insert(item)
            }
            "spot_registration" -> {
                // A spot-registered attendee is rebuilt only when the new snapshot lacks that uid,
                // so server data takes precedence; if the rebuild yields null, nothing is stored.
                if (database.attendeeDao().getByUid(
                        snapshot.event.publicId, uid
                    ) == null) {
                    val offlineAttendee = rebuildOfflineSpotAttendee(op, batchByUlid)
                    if (offlineAttendee != null) {
                        database.attendeeDao().upsert(offlineAttendee)
                    }
                }
            }
        }
    }
}
