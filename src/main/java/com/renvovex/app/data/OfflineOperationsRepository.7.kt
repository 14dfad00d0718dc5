package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.AttendeeDistributionEntity
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Records check-ins and distributions while offline. Each one updates local Room state and queues
 * a pending sync operation in a single transaction.
 */
class OfflineOperationsRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val database: RenvovexOfflineDatabase,
    private val apiClient: RenvovexApiClient,
) {
    companion object

    suspend fun manualCheckIn(
        attendee: OfflineAttendeeEntity,
        counterCode: String,
    ): String {
        // Runs before any eligibility check. Its snapshotVersion and productKey are stamped onto
        // the queued operation.
        val meta = requireActiveNonExpiredSnapshot(attendee.eventUlid)

        // 1. Only paid, non-cancelled attendees
        require(attendee.registrationStatus == "paid") {
            "Cannot check in unpaid attendee (${attendee.registrationStatus})."
        }
        require(attendee.attendanceStatus != "cancelled") {
            "Cannot check in a cancelled attendee."
        }

        // 2. Pre-validate: no duplicate check-in already queued locally
        val existingCheckInCount = database
            .pendingSyncOperationDao()
            .countExistingCheckInOps(attendee.eventUlid, attendee.attendeeUid)
        // True means a check-in may still be queued. serverAlreadyCheckedIn is passed as false, so
        // only the cached attendance status and the locally queued check-in count decide.
        val alreadyCheckedIn = OfflineSyncProtocol.canQueueLocalCheckIn(
            serverAttendanceStatus = attendee.attendanceStatus,
            localCheckInOpsCount = existingCheckInCount,
            serverAlreadyCheckedIn = false,
        )
        // Throws IllegalArgumentException, like the eligibility checks above, so the caller must
        // catch it.
        require(alreadyCheckedIn) {
            "Attendee is already checked in."
        }

        // 3. Generate op_uuid and local_sequence
        val nowIso = Instant.now().toString()
        // A new op_uuid on every call, so two calls for the same attendee never share an operation
        // id.
        val opUuid = UUID.randomUUID().toString()
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        val operationPayloadJson = apiClient.json.encodeToString(
            kotlinx.serialization.json.JsonObject.serializer(),
            buildJsonObject {
                put("registration_number", attendee.registrationNumber)
                // Marks this check-in as manual in the payload that is synced.
                put("manual_fallback", true)
            },
        )

        // 4. Atomic: update Room attendee status + insert pending op
        database.withTransaction {
            // The attendance update, timestamps and queued op commit together or not at all. If
            // the insert throws, the attendee is not left marked checked_in without a pending op.
            // The registration status is written back unchanged.
            database.offlineAttendeeDao().updateStatus(
                eventUlid = attendee.eventUlid,
                attendeeUid = attendee.attendeeUid,
                registrationStatus = attendee.registrationStatus,
                attendanceStatus = "checked_in",
            )
            // The same nowIso is used for checkedInAt, updatedAt and createdAt, so all records of
            // one check-in carry one timestamp.
            database.offlineAttendeeDao().updateCheckedInAt(
                eventUlid = attendee.eventUlid,
                attendeeUid = attendee.attendeeUid,
                checkedInAt = nowIso,
            )
            database.offlineAttendeeDao().updatePaymentSync(
                eventUlid = attendee.eventUlid,
                attendeeUid = attendee.attendeeUid,
                updatedAt = nowIso,
            )

            // Queued unsigned (null signature, mode NONE), with no retries yet and no scheduled
            // attempt.
            database.pendingSyncOperationDao().insert(
                PendingSyncOperationEntity(
                    opUuid = opUuid,
                    eventSnapshotVersion = meta.snapshotVersion,
                    deviceUid = deviceUid,
                    deviceCounterCode = counterCode,
                    localSequence = sequence,
                    productKey = meta.productKey,
                    operationType = OfflineSyncProtocol.OPERATION_TYPE_CHECKIN,
                    eventUlid = attendee.eventUlid,
                    attendeeUid = attendee.attendeeUid,
                    registrationNumber = attendee.registrationNumber,
                    operationPayloadJson = operationPayloadJson,
                    syncStatus = OfflineSyncProtocol.SYNC_STATUS_PENDING,
                    retryCount = 0,
                    nextAttemptAt = null,
                    lastErrorCode = null,
                    signatureBase64 = null,
                    signatureMode = SellingPointSigningService.SIGNATURE_MODE_NONE,
                    createdAt = nowIso,
                ),
            )
        }

        // 5. Kick background sync
        enqueueBackgroundSync()

        // Background sync is only requested after the transaction commits, so a failed write never
        // triggers it.
        return opUuid
    }

    // ── Distribution ────────────────────────────────────────────────────────

    /**
     * Records a distribution of [item] to [attendee], subject to
     * [DistributionItemEntity.maxPerAttendee] enforcement.
     *
     * [counterCode] identifies the counter the distribution is recorded at.
     */
    suspend fun recordDistribution(
        attendee: OfflineAttendeeEntity,
        item: DistributionItemEntity,
        counterCode: String,
    ): DistributionOutcome {
        // Eligibility failures below throw, but a reached limit returns an outcome instead.
        val meta = requireActiveNonExpiredSnapshot(attendee.eventUlid)

        // 1. Only paid, non-cancelled attendees
        require(attendee.registrationStatus == "paid") {
            "Cannot distribute to unpaid registration (${attendee.registrationStatus})."
        }
        require(attendee.attendanceStatus != "cancelled") {
            "Cannot distribute to a cancelled attendee."
        }

        // 2. Check per-attendee limit from local database state
        val existingCount = database
            .attendeeDistributionDao()
            .countForAttendeeItem(
                eventUlid = attendee.eventUlid,
                attendeeUid = attendee.attendeeUid,
                itemCode = item.code,
            )
        // Counts only records stored on this device. The count is read outside the transaction and
        // is not re-checked before the insert.
        val canDistribute = OfflineSyncProtocol.canQueueLocalDistribution(
            existingLocalRecords = existingCount,
            maxPerAttendee = item.maxPerAttendee,
        )
        if (!canDistribute) {
            return DistributionOutcome.LimitReached(
                item = item,
                attendee = attendee,
                existingCount = existingCount,
            )
        }

        // 3. Generate op_uuid, sequence, timestamps
        val nowIso = Instant.now().toString()
        val opUuid = UUID.randomUUID().toString()
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()

        // 4. Atomic: save AttendeeDistribution + insert pending op
        database.withTransaction {
            // Save local tracking record
            database.attendeeDistributionDao().insert(
                AttendeeDistributionEntity(
                    id = 0,
                    eventUlid = attendee.eventUlid,
                    attendeeUid = attendee.attendeeUid,
                    registrationNumber = attendee.registrationNumber,
                    distributionItemCode = item.code,
                    distributedAt = nowIso,
                    distributedByUserId = 0,
                    counterCode = counterCode,
                    syncStatus = "pending",
                ),
            )

            // Queue sync op
            database.pendingSyncOperationDao().insert(
                PendingSyncOperationEntity(
                    opUuid = opUuid,
                    eventSnapshotVersion = meta.snapshotVersion,
                    deviceUid = deviceUid,
                    deviceCounterCode = counterCode,
                    localSequence = sequence,
                    productKey = meta.productKey,
                    operationType = OfflineSyncProtocol.OPERATION_TYPE_DISTRIBUTION,
                    eventUlid = attendee.eventUlid,
                    attendeeUid = attendee.attendeeUid,
                    registrationNumber = attendee.registrationNumber,
                    operationPayloadJson = apiClient.json.encodeToString(
                        kotlinx.serialization.json.JsonObject.serializer(),
                        buildJsonObject {
                            put("registration_number", attendee.registrationNumber)
                            put("item_code", item.code)
                        },
                    ),
                    syncStatus = OfflineSyncProtocol.SYNC_STATUS_PENDING,
                    retryCount = 0,
                    nextAttemptAt = null,
                    lastErrorCode = null,
                    signatureBase64 = null,
                    signatureMode = SellingPointSigningService.SIGNATURE_MODE_NONE,
                    createdAt = nowIso,
                ),
            )
        }

        // 5. Kick background sync
        enqueueBackgroundSync()

        // Derived from the pre-insert count, for example 2 stored records gives newCount 3.
        return DistributionOutcome.Recorded(
            syncOperationId = opUuid,
            distributionItem = item,
            attendee = attendee,
            newCount = existingCount + 1,
        )
    }

    /**
     * Returns distribution counts per item code for [attendeeUid] in [eventUlid].
     * Map of item_code -> count of locally stored records.
     */
    suspend fun getDistributedItemCodesForAttendee(
        eventUlid: String,
        attendeeUid: String,
    ): Map<String, Int> {
        // Items never given to this attendee are absent from the map rather than 0. No records
        // yields an empty map.
        return database
            .attendeeDistributionDao()
            .getForAttendee(eventUlid, attendeeUid)
            .groupingBy { it.distributionItemCode }
            .eachCount()
    }
}
