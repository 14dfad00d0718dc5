package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.Ed25519OfflineVerifier
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.QrVerificationStatus
import com.renvovex.app.core.RenvovexOfflineDatabase
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

open class OfflineOperationsRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val database: RenvovexOfflineDatabase,
    private val apiClient: RenvovexApiClient,
) {
    companion object

    /**
     * Verifies a QR pass offline against the active event snapshot and, when allowed,
     * records a local check-in together with a pending sync operation.
     */
    suspend fun verifyQrAndCheckIn(
        qrPayload: String,
        counterCode: String?,
        forceOverride: Boolean,
    ): QrCheckInOutcome {
        // With no session, verify runs without the snapshot key only to build a result for the
        // rejection.
        val session = keystoreProvider.loadSession()
            ?: return QrCheckInOutcome.Rejected(
                Ed25519OfflineVerifier.verify(qrPayload, ""),
                null,
                "Device revoked or signed out.",
                "ডিভাইস বাতিল অথবা লগ আউট করা হয়েছে।",
            )
        if (session.isDeviceRevoked) {
            return QrCheckInOutcome.Rejected(
                Ed25519OfflineVerifier.verify(qrPayload, ""),
                null,
                "Device revoked or signed out.",
                "ডিভাইস বাতিল অথবা লগ আউট করা হয়েছে।",
            )
        }
        val snapshot = try {
            requireActiveNonExpiredSnapshot()
        } catch (ex: SnapshotUnavailableOrExpiredException) {
            return QrCheckInOutcome.Rejected(
                Ed25519OfflineVerifier.verify(qrPayload, "").copy(reason = ex.messageEn),
                null,
                ex.messageEn,
                ex.messageBn,
            )
        }

        val revoked = database.revokedTokenHashDao().getHashesForEvent(snapshot.eventUlid).toSet()
        val verify = Ed25519OfflineVerifier.verify(
            token = qrPayload,
            tenantPublicKeyB64url = snapshot.qrSigningPublicKey,
            activeTenantUlid = snapshot.tenantUlid,
            activeEventUlid = snapshot.eventUlid,
            revokedTokenHashes = revoked,
        )
        if (!verify.valid) {
            val rejectEn = when (verify.status) {
                QrVerificationStatus.REVOKED -> "REVOKED PASS: Do not allow entry."
                QrVerificationStatus.WRONG_TENANT -> "Wrong institution QR pass."
                QrVerificationStatus.WRONG_EVENT -> "QR belongs to a different event."
                QrVerificationStatus.INVALID_SIGNATURE -> "INVALID SIGNATURE: Forged or tampered QR."
                else -> verify.reason ?: "Malformed QR token."
            }
            val rejectBn = when (verify.status) {
                QrVerificationStatus.REVOKED -> "বাতিলকৃত পাস: প্রবেশ অনুমোদিত নয়।"
                QrVerificationStatus.WRONG_TENANT -> "ভিন্ন প্রতিষ্ঠানের QR পাস।"
                QrVerificationStatus.WRONG_EVENT -> "ভিন্ন ইভেন্টের QR পাস।"
                QrVerificationStatus.INVALID_SIGNATURE -> "অবৈধ স্বাক্ষর: নকল বা পরিবর্তিত QR।"
                else -> "ত্রুটিপূর্ণ QR কোড।"
            }
            return QrCheckInOutcome.Rejected(verify, null, rejectEn, rejectBn)
        }

        // These fields are expected on a valid result. A null here throws NullPointerException.
        val attendeeUid = verify.attendeeUid!!
        val eventUlid = verify.eventUlid!!
        val tenantUlid = verify.tenantUlid!!
        val attendee = database.attendeeDao().getByUid(eventUlid, attendeeUid)

        // Unpaid is checked before cancelled, so a cancelled attendee who is also unpaid gets the
        // unpaid message.
        if (attendee != null && attendee.registrationStatus != "paid") {
            return QrCheckInOutcome.Rejected(
                verify,
                attendee,
                "UNPAID REGISTRATION (${attendee.registrationStatus}). Collect payment before entry.",
                "বকেয়া রেজিস্ট্রেশন (${attendee.registrationStatus})। প্রবেশের আগে পেমেন্ট সম্পন্ন করুন।",
            )
        }

        if (attendee != null && attendee.attendanceStatus == "cancelled") {
            return QrCheckInOutcome.Rejected(
                verify,
                attendee,
                "CANCELLED ATTENDEE: Entry blocked.",
                "বাতিলকৃত অতিথি: প্রবেশ অনুমোদিত নয়।",
            )
        }

        val existingOps = database.pendingSyncOperationDao()
            .countExistingCheckInOps(eventUlid = eventUlid, attendeeUid = attendeeUid)

        // Existing queued check-ins, the stored status and `forceOverride` decide whether another
        // check-in may be queued. Otherwise the earlier check-in details are returned.
        if (!OfflineSyncProtocol.canQueueLocalCheckIn(
                attendeeStatus = attendee?.attendanceStatus,
                existingOpCount = existingOps,
                forceOverride = forceOverride,
            )
        ) {
            return QrCheckInOutcome.AlreadyCheckedIn(
                verify,
                attendee,
                qrPayload.trim(),
                attendee?.checkedInAt,
                attendee?.checkedInCounter,
            )
        }

        val now = Instant.now().toString()
        val operationUuid = UUID.randomUUID().toString()
        // The sequence number is drawn before the transaction, so a failed write leaves that
        // number unused.
        val localSequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()

        val payload = buildJsonObject {
            put("qr_payload", qrPayload.trim())
            put("verification_ms", verify.verificationLatencyMs)
            // Defaults to key version 1 when the verifier reports none.
            put("key_version", verify.keyVersion ?: 1)
            put("offline_verified", true)
        }
        val payloadJson = apiClient.json.encodeToString(JsonObject.serializer(), payload)

        // The attendee row and its pending check-in operation are written in one transaction, so a
        // failure leaves neither behind and the row is never marked pending without an operation
        // to sync it.
        database.withTransaction {
            database.attendeeDao().insert(
                (attendee ?: OfflineAttendeeEntity(
                    eventUlid = eventUlid,
                    attendeeUid = attendeeUid,
                    displayName = attendeeUid,
                    email = "$attendeeUid@offline.example",
                    registrationStatus = "paid",
                    attendanceStatus = "offline_arrived",
                    syncStatus = "pending",
                )).copy(
                    attendanceStatus = "offline_arrived",
                    syncStatus = "pending",
                    checkedInCounter = counterCode?.trim(),
                    checkedInAt = now,
                    lastSyncError = null,
                ),
            )
            // The signature covers the operation UUID, the timestamp and the local sequence. The
            // same `now` is stored as both `checkedInAt` and `clientTimestamp`.
            val signingInput = SyncWorker.signingPayload(operationUuid, now, localSequence)
            val signature = keystoreProvider.signOperationPayload(signingInput)
            database.pendingSyncOperationDao().insert(
                PendingSyncOperationEntity(
                    tenantUlid = tenantUlid,
                    eventUlid = eventUlid,
                    attendeeUid = attendeeUid,
                    operationType = "check_in",
                    operationUuid = operationUuid,
                    payloadJson = payloadJson,
                    clientTimestamp = now,
                    localSequence = localSequence,
                    deviceUid = deviceUid,
                    signature = signature,
                    syncStatus = "pending",
                    signingVersion = OfflineSyncProtocol.SIGNATURE_VERSION,
                ),
            )
        }

        // Sync is queued after the commit, so the worker can see the new operation.
        enqueueBackgroundSync()
        // The row is re-read so the caller sees what was stored. The last flag is true when no row
        // was found.
        val updated = database.attendeeDao().getByUid(eventUlid, attendeeUid)
        return QrCheckInOutcome.VerifiedAndQueued(
            verify,
            updated,
            operationUuid,
            updated == null,
        )
    }

}
