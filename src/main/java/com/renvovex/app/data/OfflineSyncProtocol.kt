package com.renvovex.app.data

import com.renvovex.app.core.PendingSyncOperationEntity
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Local sync protocol helpers for the Android app:
 *
 * - Builds the sync-operations request body from queued local operations
 * - Maps server per-operation outcomes (applied / duplicate_ignored / conflict_flagged / rejected)
 *   to local queue statuses
 * - Local statuses pending / synced / failed / conflict / rejected
 * - At most [MAX_BATCH_SIZE] operations per request
 * - Guards for queueing local check-ins and distributions
 */
object OfflineSyncProtocol {
    /** Maximum number of operations sent in one sync request. */
    const val MAX_BATCH_SIZE = 200

    /** Local queue status of an operation not yet sent to the server. */
    const val STATUS_PENDING = "pending"

    /** Lenient JSON used to parse queued operation payloads. */
    private val json =
        Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

    /**
     * Builds a sync request from pending and failed operations, bounded to [MAX_BATCH_SIZE].
     * Blank or unparseable payloads are sent as null.
     */
    fun toSyncRequest(
        deviceId: String,
        operations: List<PendingSyncOperationEntity>,
    ): SyncOperationsRequestDto {
        // Only pending and failed rows are sent, and filtering happens before take, so synced,
        // conflict and rejected rows never use up the 200 slots. Input order decides which rows go
        // first.
        val bounded =
            operations
                .filter { it.syncStatus == "pending" || it.syncStatus == "failed" }
                .take(MAX_BATCH_SIZE)
                .map { op ->
                    OfflineOperationInputDto(
                        operationUuid = op.operationUuid,
                        eventUlid = op.eventUlid,
                        attendeeUid = op.attendeeUid,
                        operationType = op.operationType,
                        distributionItemCode = op.distributionItemCode,
                        counterCode = op.counterCode,
                        deviceId = op.deviceId,
                        localSequence = op.localSequence,
                        localTimestamp = op.localTimestampIso,
                        payload =
                            (op.payloadJson?.takeIf { it.isNotBlank() }?.let {
                                // A payload that is not valid JSON, or is an array or primitive,
                                // is sent as null rather than failing the whole batch.
                                try {
                                    json.decodeFromString(JsonObject.serializer(), it)
                                } catch (_: Exception) {
                                    null
                                }
                            }),
                    )
                }
        // The request carries the caller's deviceId, while each operation keeps the deviceId
        // stored on its own row.
        return SyncOperationsRequestDto(deviceId = deviceId, operations = bounded)
    }

    /** Map server per-item outcome to local queue status (per-operation flags). */
    fun mapServerOutcomeToLocalStatus(outcome: SyncOperationOutcomeDto): LocalSyncMapping =
        when (outcome.syncStatus) {
            "applied", "duplicate_ignored" -> LocalSyncMapping(STATUS_SYNCED, conflictUlid = null, errorMessage = null)
            "conflict_flagged" ->
                LocalSyncMapping(
                    localStatus = STATUS_CONFLICT,
                    conflictUlid = outcome.conflictUlid,
                    errorMessage = outcome.reason ?: "Cross-device duplicate flagged",
                )
            "rejected" ->
                LocalSyncMapping(
                    localStatus = STATUS_REJECTED,
                    conflictUlid = outcome.conflictUlid,
                    errorMessage = outcome.reason ?: "Operation rejected by server",
                )
            else ->
                LocalSyncMapping(
                    localStatus = STATUS_FAILED,
                    conflictUlid = outcome.conflictUlid,
                    errorMessage = outcome.reason ?: "Unexpected sync outcome: ${outcome.syncStatus}",
                )
        }

    /**
     * True when a local check-in may be queued: always with [forceOverride], otherwise only when the
     * attendee is not already checked in and no local check-in operation exists yet.
     */
    fun canQueueLocalCheckIn(
        currentAttendanceStatus: String?,
        existingLocalCheckInOpCount: Int,
        forceOverride: Boolean,
    ): Boolean {
        // An override skips both checks. A null status falls through to the operation-count check.
        if (forceOverride) return true
        if (currentAttendanceStatus == "checked_in") return false
        return existingLocalCheckInOpCount == 0
    }

    /**
     * True when queueing another local distribution would stay within the per-attendee cap
     * (treated as at least 1).
     */
    fun canQueueLocalDistribution(
        alreadyDistributedCount: Int,
        maxPerAttendee: Int,
    ): Boolean {
        // A cap of zero or less counts as 1. For example, with maxPerAttendee 0 the counts 0 and 1
        // give true and false.
        val cap = maxPerAttendee.coerceAtLeast(1)
        return alreadyDistributedCount < cap
    }

    /**
     * Null, blank or unparseable text gives null instead of throwing. An offset of +02:00 yields
     * the instant two hours before that local reading.
     */
    fun parseIsoEpochMillis(iso: String?): Long? {
        val v = iso?.trim().orEmpty()
        if (v.isEmpty()) return null
        // The offset form is tried first and the Instant form is the fallback.
        return try {
            OffsetDateTime.parse(v).toInstant().toEpochMilli()
        } catch (_: Exception) {
            try {
                Instant.parse(v).toEpochMilli()
            } catch (_: Exception) {
                null
            }
        }
    }

    /**
     * The filter in toSyncRequest matches STATUS_PENDING and STATUS_FAILED by literal, so failed
     * operations are sent again.
     */
    const val STATUS_SYNCED = "synced"
    const val STATUS_FAILED = "failed"
    const val STATUS_REJECTED = "rejected"
    const val STATUS_CONFLICT = "conflict"
}
