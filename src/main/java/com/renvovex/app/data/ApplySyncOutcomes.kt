package com.renvovex.app.data

import kotlin.jvm.internal.Ref

/** Применяет результаты синхронизации к очереди и подсчитывает итоги по статусам. */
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
            localStatus = mapped.localStatus,
            conflictServerUlid = mapped.conflictUlid,
            lastErrorCode = mapped.errorMessage,
        )
        // "failed" is counted as rejected. Any other mapped status is left uncounted.
        when (mapped.localStatus) {
            "synced" -> syncedTotal.element += 1
            "conflict" -> conflictTotal.element += 1
            "rejected", "failed" -> rejectedTotal.element += 1
        }
    }
}
