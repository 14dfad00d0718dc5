package com.renvovex.app.data

import kotlin.jvm.internal.Ref

/** Applies the sync results to the queue and counts the totals by status. */
internal suspend fun OfflineOperationsRepository.applySyncOutcomes(
    res: SyncOperationsResultDto,
    syncedTotal: Ref.IntRef,
    conflictTotal: Ref.IntRef,
    rejectedTotal: Ref.IntRef,
) {
    // The totals are mutable refs, so counts accumulate across calls for several result batches.
    for (dto in res.results) {
        val mapped = OfflineSyncProtocol.mapServerOutcomeToLocalStatus(dto)
        database.pendingSyncOperationDao().updateSyncOutcome(
            operationUuid = dto.operationUuid,
            syncStatus = mapped.localStatus,
            conflictUlid = mapped.conflictUlid,
            errorMessage = mapped.errorMessage,
        )
        // A synced spot registration brings the server's ids for the temporary ones.
        if (mapped.localStatus == "synced" && dto.attendeeUid != null && dto.registrationUlid != null) {
            mapSpotRegistrationIds(dto.operationUuid, dto.attendeeUid, dto.registrationUlid)
        }
        // "failed" is counted as rejected. Any other mapped status is left uncounted.
        when (mapped.localStatus) {
            "synced" -> syncedTotal.element += 1
            "conflict" -> conflictTotal.element += 1
            "rejected", "failed" -> rejectedTotal.element += 1
        }
    }
}

/**
 * Moves the attendee row, its distributions and its queued operations from the temporary attendee
 * uid of an offline spot registration to the server's. Other operation types are left alone.
 */
private fun OfflineOperationsRepository.mapSpotRegistrationIds(
    operationUuid: String,
    attendeeUid: String,
    registrationUlid: String,
) {
    val db = database.openHelper.writableDatabase
    val tempUid = db.query(
        "SELECT attendeeUid FROM pending_sync_operations WHERE operationUuid = ? AND operationType = 'spot_registration'",
        arrayOf(operationUuid),
    ).use { if (it.moveToFirst()) it.getString(0) else null } ?: return
    db.execSQL(
        "UPDATE OR REPLACE offline_attendees SET attendeeUid = ?, registrationUlid = ? WHERE attendeeUid = ?",
        arrayOf(attendeeUid, registrationUlid, tempUid),
    )
    db.execSQL("UPDATE attendee_distributions SET attendeeUid = ? WHERE attendeeUid = ?", arrayOf(attendeeUid, tempUid))
    db.execSQL("UPDATE pending_sync_operations SET attendeeUid = ? WHERE attendeeUid = ?", arrayOf(attendeeUid, tempUid))
}
