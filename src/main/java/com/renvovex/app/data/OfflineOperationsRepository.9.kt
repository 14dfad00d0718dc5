package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.RenvovexOfflineDatabase

class OfflineOperationsRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val database: RenvovexOfflineDatabase,
    private val apiClient: RenvovexApiClient,
) {
    suspend fun syncPendingOperationsNow(): SyncRunSummary {
        val session = keystoreProvider.loadSession()
        // No request is sent without a usable session; deviceRevoked is true only when a session
        // exists and is flagged.
        if (session == null || session.token.isBlank() || session.isDeviceRevoked) {
            return SyncRunSummary(
                syncedCount = 0,
                conflictCount = 0,
                rejectedCount = 0,
                deviceRevoked = session != null && session.isDeviceRevoked,
                errorMessage = "Authentication required",
            )
        }

        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        var synced = 0
        var conflicts = 0
        var rejected = 0

        while (true) {
            val batch = database.pendingSyncOperationDao().getNextBatchForSync(limit = 200)
            if (batch.isEmpty()) break
            val payload = OfflineSyncProtocol.toSyncRequest(deviceUid, batch)
            // Stops when nothing in the batch converts to a request, which would otherwise resend
            // an empty payload.
            if (payload.operations.isEmpty()) break

            // Same first operation and batch size give the same key, so a retried identical batch
            // is recognised by the server, e.g. first uuid "u1" with 200 operations gives
            // "sync-u1-200".
            val idempotencyKey = "sync-${batch.first().operationUuid}-${batch.size}"
            try {
                val response = apiClient.syncOperations(
                    tenantHost = session.tenantHost,
                    bearerToken = session.token,
                    request = payload,
                    idempotencyKey = idempotencyKey,
                )

                // Status updates and deletions for one batch commit together, so a failure
                // part-way leaves no batch half applied.
                database.withTransaction {
                    response.results.forEach { result ->
                        val now = System.currentTimeMillis()
                        database.pendingSyncOperationDao().applySyncResult(
                            operationUuid = result.uuid,
                            status = result.status.name,
                            errorCode = result.errorCode,
                            conflictReason = result.conflictReason,
                            updatedAtMillis = now,
                        )
                        when (result.status) {
                            SyncResultStatus.PROCESSED -> {
                                synced++
                                database.pendingSyncOperationDao().deleteByUuid(result.uuid)
                            }
                            // CONFLICT and REJECTED rows are kept, with their recorded status and
                            // reason.
                            SyncResultStatus.CONFLICT -> conflicts++
                            SyncResultStatus.REJECTED -> rejected++
                            SyncResultStatus.ALREADY_PROCESSED -> {
                                synced++
                                database.pendingSyncOperationDao().deleteByUuid(result.uuid)
                            }
                        }
                    }
                }

                // A short batch means the queue has been drained.
                if (batch.size < 200) break
            } catch (e: RenvovexApiException) {
                // Counts returned here include only batches already committed before the failure.
                if (e.errorCode == "DEVICE_REVOKED") {
                    handleDeviceRevoked()
                    return SyncRunSummary(
                        syncedCount = synced,
                        conflictCount = conflicts,
                        rejectedCount = rejected,
                        deviceRevoked = true,
                        errorMessage = e.message,
                    )
                }
                return SyncRunSummary(
                    syncedCount = synced,
                    conflictCount = conflicts,
                    rejectedCount = rejected,
                    errorMessage = e.message,
                )
            } catch (e: Exception) {
                return SyncRunSummary(
                    syncedCount = synced,
                    conflictCount = conflicts,
                    rejectedCount = rejected,
                    errorMessage = e.message ?: "Network error during sync",
                )
            }
        }

        return SyncRunSummary(synced, conflicts, rejected)
    }

    suspend fun clearExpiredSnapshotCache(): Int = purgeExpiredSnapshotsOnStartup()
}
