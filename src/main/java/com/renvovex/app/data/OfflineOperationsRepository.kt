/*
 * Keeps a volunteer device working from a Room copy of one event's snapshot and queues offline
 * actions as pending sync operations. A WorkManager job later uploads those operations. Snapshots
 * are downloaded per event, and check-in, search, distribution and spot registration check them
 * for expiry before working; expired ones are removed. Check-in, distribution and offline spot
 * registration write their attendee or distribution changes inside one Room transaction with the
 * operation that describes them, then call enqueueBackgroundSync. syncPendingOperationsNow drains
 * the queue in batches. Sign-out and device revocation wipe tables, file caches and scheduled
 * work.
 */
package com.renvovex.app.data

import android.content.Context
import androidx.room.withTransaction
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.renvovex.app.core.AttendeeDistributionEntity
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.Ed25519OfflineVerifier
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.QrVerificationStatus
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.core.RevokedTokenHashEntity
import com.renvovex.app.core.UlidGenerator
import com.renvovex.app.walkietalkie.WalkieTalkieForegroundService
import java.io.File
import java.time.Instant
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * onAppearanceCacheInvalidated runs on sign-out and on revocation before local data is wiped, and
 * defaults to doing nothing. bestEffortSignOutScope runs the server sign-out after the local wipe,
 * so signOutWipe does not wait for the network; its SupervisorJob keeps one failed launch from
 * cancelling the scope.
 */
class OfflineOperationsRepository(
    syncContext: Context,
    val keystoreProvider: DeviceKeystoreProvider,
    val database: RenvovexOfflineDatabase,
    val apiClient: RenvovexApiClient,
    private val onAppearanceCacheInvalidated: () -> Unit = {},
    private val bestEffortSignOutScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    // The application context is used for the WorkManager and cacheDir calls, so the repository
    // does not keep the caller's Activity or Service context alive.
    private val appContext = syncContext.applicationContext

    fun observeSnapshotMeta(): Flow<EventSnapshotMetaEntity?> = database.snapshotMetaDao().observeLatest()
    fun observeAttendeeCount(eventUlid: String): Flow<Int> = database.attendeeDao().observeCountForEvent(eventUlid)
    fun observeCheckedInCount(eventUlid: String): Flow<Int> = database.attendeeDao().observeCheckedInCountForEvent(eventUlid)
    fun observeDistributionItems(eventUlid: String): Flow<List<DistributionItemEntity>> =
        database.distributionItemDao().observeActiveForEvent(eventUlid)

    fun observeTotalDistributionsForEvent(eventUlid: String): Flow<Int> =
        database.attendeeDistributionDao().observeTotalForEvent(eventUlid)

    fun observeTotalDistributionsForItem(eventUlid: String, itemCode: String): Flow<Int> =
        database.attendeeDistributionDao().observeTotalForItem(eventUlid, itemCode)

    fun observeRegistrationTiers(eventUlid: String): Flow<List<RegistrationTierEntity>> =
        database.registrationTierDao().observeActiveForEvent(eventUlid)

    fun observeBatches(eventUlid: String): Flow<List<BatchEntity>> =
        database.batchDao().observeForEvent(eventUlid)

    fun observePendingOperations(): Flow<List<PendingSyncOperationEntity>> =
        database.pendingSyncOperationDao().observeAll()

    // status is matched against the raw string stored on operation rows; operations queued by this
    // class start as "pending".
    fun observeOperationCountByStatus(status: String): Flow<Int> =
        database.pendingSyncOperationDao().observeCountByStatus(status)

    // Removes the snapshot tables and the pending queue, but leaves the guest caches and the PDF
    // and frame file caches in place. The sync work is cancelled first so no upload stays
    // scheduled for queue rows that are about to go; a failing cancel is ignored and the wipe
    // still runs.
    suspend fun wipeAllLocalVolunteerData() {
        runCatching { WorkManager.getInstance(appContext).cancelUniqueWork(SYNC_WORK_NAME) }
        database.withTransaction {
            database.snapshotMetaDao().deleteAll()
            database.attendeeDao().deleteAll()
            database.revokedTokenHashDao().deleteAll()
            database.distributionItemDao().deleteAll()
            database.attendeeDistributionDao().deleteAll()
            database.registrationTierDao().deleteAll()
            database.batchDao().deleteAll()
            database.pendingSyncOperationDao().deleteAll()
        }
    }

    // Touches only guest caches; volunteer tables, the pending queue and scheduled sync are left
    // alone. Database rows go first in one transaction, and a failing file delete is swallowed, so
    // it neither stops nor undoes the database wipe.
    suspend fun wipeAllLocalGuestData() {
        database.withTransaction {
            database.guestRegistrationCacheDao().deleteAll()
            database.guestPassCacheDao().deleteAll()
            database.guestScheduleCacheDao().deleteAll()
            database.guestAnnouncementCacheDao().deleteAll()
        }
        // Guest file caches live under cacheDir; wipe them with the DB.
        runCatching {
            File(appContext.cacheDir, "renvovex_pdfs").deleteRecursively()
            File(appContext.cacheDir, "renvovex_frames").deleteRecursively()
        }
    }

    // The session and device uid are captured first because the session is cleared below, and the
    // remote sign-out still needs its token and host. Local steps then run in order: stop the
    // walkie-talkie service, drop the appearance cache, forget the push token, wipe data, clear
    // the session. The server call is launched only when both token and host are non-blank, and it
    // is not awaited.
    suspend fun signOutWipe() {
        val session = keystoreProvider.loadSession()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        // runCatching keeps a failure to stop the service from stopping the rest of the sign-out.
        runCatching { WalkieTalkieForegroundService.stop(appContext) }
        onAppearanceCacheInvalidated()
        keystoreProvider.setLastRegisteredPushToken(null)
        wipeAllLocalUserData()
        keystoreProvider.clearSession()
        if (session != null && session.token.isNotBlank() && session.tenantHost.isNotBlank()) {
            val host = session.tenantHost
            val token = session.token
            bestEffortSignOutScope.launch {
                signOutWipeBestEffort(host, token, deviceUid)
            }
        }
    }

    // Unlike signOutWipe, the session is not cleared and no server call is made; markDeviceRevoked
    // is called instead, and the other methods here check session.isDeviceRevoked before working.
    // Download, spot registration and sync call this when the API answers with DEVICE_REVOKED.
    suspend fun handleDeviceRevoked() {
        runCatching { WalkieTalkieForegroundService.stop(appContext) }
        onAppearanceCacheInvalidated()
        keystoreProvider.markDeviceRevoked()
        keystoreProvider.setLastRegisteredPushToken(null)
        wipeAllLocalUserData()
    }

    // Shared by sign-out and revocation. It cancels the unique sync work, clears the tables in one
    // transaction through wipeAllLocalUserDataTables, then deletes the PDF and frame caches. Only
    // the cancel and the file deletion are wrapped in runCatching, so a failure inside the
    // transaction reaches the caller.
    open suspend fun wipeAllLocalUserData() {
        runCatching {
            WorkManager.getInstance(appContext).cancelUniqueWork(SYNC_WORK_NAME)
        }
        database.withTransaction {
            wipeAllLocalUserDataTables()
        }
        runCatching {
            File(appContext.cacheDir, "renvovex_pdfs").deleteRecursively()
            File(appContext.cacheDir, "renvovex_frames").deleteRecursively()
        }
    }

    // Each expired event is cleared in its own transaction, so an error part-way leaves earlier
    // events already cleared. The result is the number of expired meta rows found: two expired
    // events return 2. Pending sync operations are kept, because clearSnapshotForEvent does not
    // delete them.
    suspend fun purgeExpiredSnapshotsOnStartup(): Int {
        val now = System.currentTimeMillis()
        val expiredList = database.snapshotMetaDao().getExpired(now)
        for (expired in expiredList) {
            clearSnapshotForEvent(expired.eventUlid)
        }
        return expiredList.size
    }

    // Without an event, the latest snapshot is used; an expired one is cleared before failing.
    private suspend fun requireActiveNonExpiredSnapshot(eventUlid: String? = null): EventSnapshotMetaEntity {
        // With an event id, only that event's snapshot counts; without one, the row getLatest
        // returns decides. The exception's first argument is false here, meaning nothing is
        // stored, and true below, meaning a snapshot was stored but has expired. Both carry
        // English and Bengali messages.
        val meta = if (eventUlid != null) {
            database.snapshotMetaDao().getByEvent(eventUlid)
        } else {
            database.snapshotMetaDao().getLatest()
        } ?: throw SnapshotUnavailableOrExpiredException(
            false,
            "No active offline snapshot. Download an event snapshot first.",
            "\u0995\u09cb\u09a8\u09cb \u09b8\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a8\u09c7\u0987\u0964 \u0986\u0997\u09c7 \u0987\u09ad\u09c7\u09a8\u09cd\u099f \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964",
        )
        // The bound is inclusive. With expiresAtEpochMs 1000, a clock reading of 1000 still
        // returns the snapshot, while 1001 clears it and throws.
        if (System.currentTimeMillis() <= meta.expiresAtEpochMs) {
            return meta
        }
        // Because the rows are cleared before throwing, the next call for this event finds no row
        // and gets the not-available variant instead of the expired one.
        clearSnapshotForEvent(meta.eventUlid)
        throw SnapshotUnavailableOrExpiredException(
            true,
            "Offline event snapshot has expired. Download a fresh snapshot.",
            "\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f\u09c7\u09b0 \u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964",
        )
    }

    // Loads the session, runs a pending sync, fetches the volunteer event snapshot, maps it to
    // local entities, stores them in one transaction and saves the session with the new signing key.
    suspend fun downloadAndStoreSnapshot(eventUlid: String): EventSnapshotMetaEntity {
        // error() throws IllegalStateException when no session is stored, before any network work
        // starts.
        val session = keystoreProvider.loadSession()
            ?: error("Not authenticated.")

        // A revoked or token-less session is refused locally with the same 403 DEVICE_REVOKED
        // shape the server uses, so callers can handle both cases the same way.
        if (session.isDeviceRevoked || session.token.isBlank()) {
            throw RenvovexApiException(
                statusCode = 403,
                errorCode = "DEVICE_REVOKED",
                message = "Device is revoked.",
            )
        }

        // A failing pre-sync is ignored; only a revoked device stops the download.
        runCatching { syncPendingOperationsNow() }
            .getOrNull()
            ?.takeIf { it.deviceRevoked }
            ?.let { revokedSummary ->
                throw RenvovexApiException(
                    statusCode = 403,
                    errorCode = "DEVICE_REVOKED",
                    message = revokedSummary.errorMessage ?: "Device revoked.",
                )
            }

        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        val snapshot = try {
            apiClient.getVolunteerSnapshot(
                tenantHost = session.tenantHost,
                token = session.token,
                eventUlid = eventUlid,
                deviceUid = deviceUid,
            )
        } catch (error: RenvovexApiException) {
            // The server can revoke the device at download time. The local wipe runs first, and
            // then the original exception is rethrown unchanged.
            if (error.errorCode == "DEVICE_REVOKED") {
                handleDeviceRevoked()
            }
            throw error
        }

        // A missing or unparseable generation time falls back to the current clock. Expiry has no
        // fallback, because requireActiveNonExpiredSnapshot compares against expiresAtEpochMs; a
        // response without a usable expiry throws before anything is written.
        val snapshotGeneratedAt = OfflineSyncProtocol.parseIsoEpochMillis(snapshot.snapshotGeneratedAt)
            ?: System.currentTimeMillis()
        val snapshotExpiresAt = OfflineSyncProtocol.parseIsoEpochMillis(snapshot.expiresAt)
            ?: error("Snapshot response contained an unparseable expires_at timestamp.")

        // The ISO strings are kept next to their parsed epoch values. Every entity in this
        // download is keyed by snapshot.event.publicId rather than by the eventUlid argument.
        val snapshotMeta = EventSnapshotMetaEntity(
            eventUlid = snapshot.event.publicId,
            tenantUlid = snapshot.tenantUlid,
            tenantNameEn = snapshot.tenantNameEn,
            eventSlug = snapshot.event.slug,
            eventTitleBn = snapshot.event.titleBn,
            eventTitleEn = snapshot.event.titleEn,
            venueName = snapshot.event.venueName,
            startsAtIso = snapshot.event.startsAt,
            endsAtIso = snapshot.event.endsAt,
            allowSpotRegistration = snapshot.event.allowSpotRegistration,
            currency = snapshot.event.currency,
            qrSigningPublicKey = snapshot.qrSigningPublicKey,
            qrSigningKeyVersion = snapshot.qrSigningKeyVersion,
            snapshotGeneratedAtIso = snapshot.snapshotGeneratedAt,
            expiresAtIso = snapshot.expiresAt,
            snapshotGeneratedAtEpochMs = snapshotGeneratedAt,
            expiresAtEpochMs = snapshotExpiresAt,
        )

        // Payment, attendance and check-in fields are copied as the server reported them at
        // snapshot generation time.
        val attendeeEntities = snapshot.attendees.map { dto ->
            OfflineAttendeeEntity(
                attendeeUid = dto.attendeeUid,
                eventUlid = snapshot.event.publicId,
                registrationUlid = dto.registrationUlid,
                registrationNumber = dto.registrationNumber,
                fullName = dto.fullName,
                primaryFullName = dto.primaryFullName,
                contactPhoneNormalized = dto.contactPhoneNormalized,
                batchUlid = dto.batchUlid,
                batchCode = dto.batchCode,
                batchNameEn = dto.batchNameEn,
                passingYear = dto.passingYear,
                attendeeType = dto.attendeeType,
                tShirtSize = dto.tShirtSize,
                foodPreference = dto.foodPreference,
                registrationStatus = dto.registrationStatus,
                attendanceStatus = dto.attendanceStatus,
                checkedInAt = dto.checkedInAt,
                checkedInCounter = dto.checkedInCounter,
                qrPayload = dto.qrPayload,
            )
        }

        // Hashes are lowercased with Locale.ROOT, so the stored form does not depend on the device
        // language; "AB12" is stored as "ab12" on any locale.
        val revokedHashes = snapshot.revokedTokenHashes.map { hash ->
            RevokedTokenHashEntity(
                tokenHash = hash.lowercase(Locale.ROOT),
                eventUlid = snapshot.event.publicId,
            )
        }

        // Inactive items are stored with their isActive flag. observeDistributionItems reads them
        // through observeActiveForEvent.
        val distributionItems = snapshot.distributionItems.map { item ->
            DistributionItemEntity(
                publicId = item.publicId,
                eventUlid = snapshot.event.publicId,
                code = item.code,
                titleBn = item.titleBn,
                titleEn = item.titleEn,
                maxPerAttendee = item.maxPerAttendee,
                isActive = item.isActive,
                sortOrder = item.sortOrder,
            )
        }

        // The snapshot lists only item codes per attendee. Each code becomes a distribution row
        // with no counter and the snapshot's generation time as its timestamp. Its operation id is
        // "snapshot-<attendeeUid>-<itemCode>-<index>", where index is the code's position in that
        // attendee's list, so repeated codes stay distinct: attendee A with [MEAL, MEAL] yields
        // "snapshot-A-MEAL-0" and "snapshot-A-MEAL-1".
        val preExistingDistributions = snapshot.attendees.flatMap { attendee ->
            attendee.distributedItemCodes.mapIndexed { index, itemCode ->
                AttendeeDistributionEntity(
                    attendeeUid = attendee.attendeeUid,
                    eventUlid = snapshot.event.publicId,
                    itemCode = itemCode,
                    operationUuid = "snapshot-${attendee.attendeeUid}-$itemCode-$index",
                    counterCode = null,
                    distributedAtIso = snapshot.snapshotGeneratedAt,
                )
            }
        }

        // Fees stay as the server's strings; submitSpotRegistration parses feeAmount only when a
        // cash amount is needed.
        val registrationTiers = snapshot.registrationItems.map { item ->
            RegistrationTierEntity(
                publicId = item.publicId,
                eventUlid = snapshot.event.publicId,
                attendeeType = item.attendeeType,
                titleBn = item.titleBn,
                titleEn = item.titleEn,
                minAge = item.minAge,
                maxAge = item.maxAge,
                feeAmount = item.feeAmount,
                currency = item.currency,
                isActive = item.isActive,
            )
        }

        val batchEntities = snapshot.batches.map { b ->
            BatchEntity(
                publicId = b.publicId,
                eventUlid = snapshot.event.publicId,
                batchCode = b.batchCode,
                nameBn = b.nameBn,
                nameEn = b.nameEn,
                passingYear = b.passingYear,
                classGrade = b.classGrade,
            )
        }
        // Maps a batch public id to its batch and is handed to storeSnapshot.
        // rebuildOfflineSpotAttendee takes a map of the same shape to fill in batch code, English
        // name and passing year.
        val batchByUlid = batchEntities.associateBy { it.publicId }

        database.withTransaction {
            // Old rows of this event are replaced, and unsynced local operations are replayed on
            // top (see storeSnapshot).
            storeSnapshot(
                snapshotMeta, snapshot, attendeeEntities, revokedHashes, distributionItems,
                preExistingDistributions, registrationTiers, batchEntities, batchByUlid,
            )
        }

        // The session is saved only after the transaction commits, so a failed store does not
        // leave the session pointing at a signing key or selected event with no local data. The
        // signing key ends up on both the snapshot meta and the session.
        keystoreProvider.saveSession(
            session.copy(
                qrSigningPublicKey = snapshot.qrSigningPublicKey,
                qrSigningKeyVersion = snapshot.qrSigningKeyVersion,
                selectedEventUlid = snapshot.event.publicId,
            ),
        )

        return snapshotMeta
    }

    // Rebuilds a local walk-in attendee record from a queued spot-registration operation,
    // reading the registration fields from its JSON payload.
    internal fun rebuildOfflineSpotAttendee(
        op: PendingSyncOperationEntity,
        batchByUlid: Map<String, BatchEntity>,
    ): OfflineAttendeeEntity? {
        // An operation without an attendee uid cannot form a row and yields null. A blank or
        // undecodable payload does not fail: payload stays null and each field below takes its
        // default.
        val uid = op.attendeeUid ?: return null
        val raw = op.payloadJson?.takeIf { it.isNotBlank() }
        val payload = if (raw != null) {
            runCatching {
                apiClient.json.decodeFromString(JsonObject.serializer(), raw)
            }.getOrNull()
        } else {
            null
        }
        // Defaults when a key is absent: name "Walk-In Guest", empty phone, food "standard", type
        // "primary_alumni". The two boolean flags count only when they are a JSON true. Food uses
        // contentOrNull, so the JSON null that the offline spot payload writes when no preference
        // was chosen also becomes "standard".
        val fullName = payload?.get("primary_full_name")?.jsonPrimitive?.content ?: "Walk-In Guest"
        val phone = payload?.get("contact_phone")?.jsonPrimitive?.content.orEmpty()
        val batchUlid = payload?.get("batch_ulid")?.jsonPrimitive?.content
        val batch = batchUlid?.let { batchByUlid[it] }
        val cash = payload?.get("collect_cash_now")?.jsonPrimitive?.booleanOrNull == true
        val tshirt = payload?.get("t_shirt_size")?.jsonPrimitive?.content
        val food = payload?.get("food_preference")?.jsonPrimitive?.contentOrNull ?: "standard"
        val atype = payload?.get("attendee_type")?.jsonPrimitive?.content ?: "primary_alumni"
        val checkIn = payload?.get("auto_check_in")?.jsonPrimitive?.booleanOrNull == true
        // The uid is used twice, and the registration number is "SPOT-" plus the uid's last six
        // characters: a uid ending in "9G5FAV" gives "SPOT-9G5FAV". Collected cash gives "paid",
        // otherwise "pending_payment". Auto check-in gives "checked_in" with the operation's local
        // timestamp and counter; otherwise the row is "registered" with both null. The QR payload
        // is null because no pass was issued offline.
        return OfflineAttendeeEntity(
            uid,
            op.eventUlid,
            uid,
            "SPOT-${uid.takeLast(6)}",
            fullName,
            fullName,
            phone,
            batchUlid,
            batch?.batchCode,
            batch?.nameEn,
            batch?.passingYear,
            atype,
            tshirt,
            food,
            if (cash) "paid" else "pending_payment",
            if (checkIn) "checked_in" else "registered",
            if (checkIn) op.localTimestampIso else null,
            if (checkIn) op.counterCode else null,
            null,
        )
    }

    /**
     * Verifies a QR pass offline against the active event snapshot and, when allowed,
     * records a local check-in together with a pending sync operation.
     */
    suspend fun verifyQrAndCheckIn(
        qrPayload: String,
        counterCode: String?,
        forceOverride: Boolean,
    ): QrCheckInOutcome {
        // A missing session is rejected with the same message as a revoked device. In both cases
        // no snapshot or attendee lookup happens.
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
        // An absent or expired snapshot becomes a rejection that carries the exception's English
        // and Bengali messages. The English one is also set as the verification reason.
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

        // Revoked hashes, signing key, tenant and event all come from the active snapshot, so the
        // pass is judged against the event this device last stored.
        val revoked = database.revokedTokenHashDao().getHashesForEvent(snapshot.eventUlid).toSet()
        val verify = Ed25519OfflineVerifier.verify(
            qrPayload = qrPayload,
            publicKeyBase64 = snapshot.qrSigningPublicKey,
            expectedTenantUlid = snapshot.tenantUlid,
            expectedEventUlid = snapshot.eventUlid,
            revokedTokenHashes = revoked,
        )
        // Known statuses get fixed wording. Any other status shows the verifier's own reason in
        // English, or "Malformed QR token." when there is none. The Bengali text falls back to one
        // generic message.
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

        // The !! assertions rely on a valid result carrying attendee, event and tenant ids. Event
        // and tenant are taken from the token itself, which the verifier was asked to match
        // against the snapshot.
        val attendeeUid = verify.attendeeUid!!
        val eventUlid = verify.eventUlid!!
        val tenantUlid = verify.tenantUlid!!
        // The attendee can be missing, for example when the pass was issued after the snapshot.
        // The payment and cancellation gates are then skipped, canQueueLocalCheckIn receives a
        // null status, and the check-in can still be queued.
        val attendee = database.attendeeDao().getByUid(eventUlid, attendeeUid)

        // Payment is checked before cancellation, so an attendee who is both unpaid and cancelled
        // gets the unpaid message.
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

        // Counts check-ins already queued on this device for the attendee, so a repeat scan before
        // sync is refused. The AlreadyCheckedIn outcome then carries the stored time and counter,
        // both null when the attendee is not in the snapshot.
        val existingOps = database.pendingSyncOperationDao()
            .countExistingCheckInOps(eventUlid = eventUlid, attendeeUid = attendeeUid)

        if (!OfflineSyncProtocol.canQueueLocalCheckIn(
                currentAttendanceStatus = attendee?.attendanceStatus,
                existingLocalCheckInOpCount = existingOps,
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

        // The timestamp is an ISO-8601 UTC instant. The random operation uuid identifies the
        // queued operation and is returned in the outcome.
        val now = Instant.now().toString()
        val operationUuid = UUID.randomUUID().toString()
        val localSequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()

        // The payload records the trimmed token, the verifier's latency and key version (1 when
        // none is reported), and marks the pass as verified offline.
        val payload = buildJsonObject {
            put("qr_payload", qrPayload.trim())
            put("verification_ms", verify.verificationLatencyMs)
            put("key_version", verify.keyVersion ?: 1)
            put("offline_verified", true)
        }
        val payloadJson = apiClient.json.encodeToString(JsonObject.serializer(), payload)

        // The attendee row and its pending check-in operation are written in one transaction, so a
        // failure leaves neither behind and the row is never marked checked in without an
        // operation to sync it.
        database.withTransaction {
            checkInAndQueue(
                attendee, eventUlid, attendeeUid, now, counterCode?.trim(), operationUuid,
                tenantUlid, deviceUid, localSequence, payloadJson,
            )
        }

        // Sync is scheduled only after the transaction commits. The attendee is re-read so the
        // outcome shows the stored state. The last VerifiedAndQueued argument is true when no row
        // exists for the uid, meaning the check-in was queued for someone absent from the
        // snapshot.
        enqueueBackgroundSync()
        val updated = database.attendeeDao().getByUid(eventUlid, attendeeUid)
        return QrCheckInOutcome.VerifiedAndQueued(
            verify,
            updated,
            operationUuid,
            updated == null,
        )
    }

    // Throws SnapshotUnavailableOrExpiredException when this event's snapshot is absent or
    // expired, and clears an expired one. A blank or whitespace-only query returns listInitial.
    // Otherwise the trimmed text is passed both as typed and as BdPhoneNormalizer's phone search
    // term, so the DAO can match on either.
    suspend fun searchAttendeesOffline(eventUlid: String, query: String): List<OfflineAttendeeEntity> {
        requireActiveNonExpiredSnapshot(eventUlid)
        val trimmed = query.trim()
        return if (trimmed.isEmpty()) {
            database.attendeeDao().listInitial(eventUlid)
        } else {
            val normalizedPhoneQuery = BdPhoneNormalizer.normalizeSearchTerm(trimmed)
            database.attendeeDao().search(
                eventUlid = eventUlid,
                query = trimmed,
                normalizedPhoneQuery = normalizedPhoneQuery
            )
        }
    }

    // Snapshot errors become Error outcomes instead of exceptions. Input starting with "v1." is
    // verified as a signed pass; anything else is searched, and only the first hit is returned, so
    // an ambiguous name yields whichever row the DAO orders first.
    suspend fun lookupAttendeeForDistribution(input: String): DistributionLookupOutcome {
        val snapshot = try {
            requireActiveNonExpiredSnapshot()
        } catch (error: SnapshotUnavailableOrExpiredException) {
            return DistributionLookupOutcome.Error(error.messageEn, error.messageBn)
        }

        val query = input.trim()
        if (query.isEmpty()) {
            return DistributionLookupOutcome.Error(
                "Enter a QR token, phone, name, or registration number.",
                "QR টোকেন, মোবাইল, নাম বা রেজি. নম্বর লিখুন।"
            )
        }

        // Signed QR tokens carry the "v1." prefix; anything else is treated as a search term.
        return if (query.startsWith("v1.")) {
            // This is the same verification as verifyQrAndCheckIn. Here, though, a valid pass
            // whose attendee is not in the local snapshot is an error, because recordDistribution
            // needs an attendee row.
            val revokedTokenHashes = database.revokedTokenHashDao()
                .getHashesForEvent(snapshot.eventUlid)
                .toSet()
            val verification = Ed25519OfflineVerifier.verify(
                qrPayload = query,
                publicKeyBase64 = snapshot.qrSigningPublicKey,
                expectedTenantUlid = snapshot.tenantUlid,
                expectedEventUlid = snapshot.eventUlid,
                revokedTokenHashes = revokedTokenHashes
            )
            if (!verification.valid || verification.attendeeUid == null) {
                return DistributionLookupOutcome.Error(
                    verification.reason ?: "Invalid or revoked QR pass.",
                    "অবৈধ বা বাতিলকৃত QR পাস।"
                )
            }
            val attendee = database.attendeeDao().getByUid(snapshot.eventUlid, verification.attendeeUid)
                ?: return DistributionLookupOutcome.Error(
                    "QR verified, but attendee is not in local snapshot yet. Refresh snapshot to distribute.",
                    "QR যাচাই হয়েছে, তবে অতিথি লোকাল স্ন্যাপশটে নেই। স্ন্যাপশট রিফ্রেশ করুন।"
                )
            DistributionLookupOutcome.Found(attendee)
        } else {
            // searchAttendeesOffline checks the snapshot again, this time for the snapshot's own
            // event, before it searches.
            val attendee = searchAttendeesOffline(snapshot.eventUlid, query).firstOrNull()
                ?: return DistributionLookupOutcome.Error(
                    "Attendee not found in local snapshot.",
                    "লোকাল স্ন্যাপশটে অতিথিকে পাওয়া যায়নি।"
                )
            DistributionLookupOutcome.Found(attendee)
        }
    }

    // Unlike verifyQrAndCheckIn, an ineligible attendee raises IllegalArgumentException from
    // require instead of returning an outcome. The checks use the caller's attendee object, so its
    // statuses are only as fresh as when it was loaded. Returns the queued operation's uuid.
    suspend fun manualCheckIn(
        attendee: OfflineAttendeeEntity,
        counterCode: String,
    ): String {
        // Runs before any eligibility check. Its tenantUlid is stamped onto the queued operation.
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
        // True means a check-in may still be queued. forceOverride is passed as false, so only
        // the cached attendance status and the locally queued check-in count decide.
        val canCheckIn = OfflineSyncProtocol.canQueueLocalCheckIn(
            currentAttendanceStatus = attendee.attendanceStatus,
            existingLocalCheckInOpCount = existingCheckInCount,
            forceOverride = false,
        )
        // require throws IllegalArgumentException with this message when canQueueLocalCheckIn
        // refuses.
        require(canCheckIn) {
            "Attendee is already checked in."
        }

        // 3. Generate op_uuid and local_sequence
        val nowIso = Instant.now().toString()
        val opUuid = UUID.randomUUID().toString()
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        // The payload carries the registration number and a manual_fallback flag in place of a QR
        // token, marking that no pass was scanned.
        val operationPayloadJson = apiClient.json.encodeToString(
            kotlinx.serialization.json.JsonObject.serializer(),
            buildJsonObject {
                put("registration_number", attendee.registrationNumber)
                put("manual_fallback", true)
            },
        )

        // 4. Atomic: update Room attendee status + insert pending op
        database.withTransaction {
            // The attendance update, timestamp and queued op commit together or not at all. If
            // the insert throws, the attendee is not left marked checked_in without a pending op.
            recordManualCheckIn(
                attendee, nowIso, counterCode, opUuid, meta, deviceUid, sequence, operationPayloadJson,
            )
        }

        // 5. Kick background sync
        enqueueBackgroundSync()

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
        // Throws for an absent or expired snapshot before any eligibility check runs. The meta is
        // handed to the write step inside the transaction.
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
        // The count is read outside the transaction and compared with maxPerAttendee by
        // canQueueLocalDistribution. A refusal returns LimitReached with the current count rather
        // than throwing.
        val canDistribute = OfflineSyncProtocol.canQueueLocalDistribution(
            alreadyDistributedCount = existingCount,
            maxPerAttendee = item.maxPerAttendee,
        )
        if (!canDistribute) {
            return DistributionOutcome.LimitReached(
                item = item,
                attendee = attendee,
                currentCount = existingCount,
            )
        }

        // 3. Generate op_uuid, sequence, timestamps
        val nowIso = Instant.now().toString()
        val opUuid = UUID.randomUUID().toString()
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()

        // 4. Atomic: save AttendeeDistribution + insert pending op
        database.withTransaction {
            // Save local tracking record and queue the sync op
            recordDistributionWrites(attendee, item, opUuid, counterCode, nowIso, meta, deviceUid, sequence)
        }

        // 5. Kick background sync
        enqueueBackgroundSync()

        // newCount is computed, not re-read: with one earlier record of the item, the outcome
        // reports 2.
        return DistributionOutcome.Recorded(
            syncOperationId = opUuid,
            item = item,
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
        // Records are grouped by item code and counted. Codes with no records are absent from the
        // map rather than mapped to 0; two MEAL rows and one KIT row give {MEAL=2, KIT=1}.
        return database
            .attendeeDistributionDao()
            .getForAttendee(eventUlid, attendeeUid)
            .groupingByItemCode()
            .eachCount()
    }

    // Tries the server first and stores what it returns. DEVICE_REVOKED and client errors other
    // than 408 and 429 are rethrown. Every other failure falls through to the offline path below
    // the try, which writes the registration locally and queues it.
    suspend fun submitSpotRegistration(
        eventUlid: String,
        fullName: String,
        rawPhone: String,
        batch: BatchEntity?,
        tier: RegistrationTierEntity,
        tShirtSize: String?,
        foodPreference: String?,
        collectCashNow: Boolean,
        checkInImmediately: Boolean,
        counterCode: String?,
    ): SpotRegOutcome {
        val snapshot = requireActiveNonExpiredSnapshot(eventUlid)
        val normalizedPhone = BdPhoneNormalizer.normalize(rawPhone)
        val session = keystoreProvider.loadSession()
            ?: error("Not authenticated.")
        if (session.isDeviceRevoked || session.token.isBlank()) {
            throw RenvovexApiException(
                statusCode = 403,
                errorCode = "DEVICE_REVOKED",
                message = "Device is revoked.",
            )
        }
        // One uuid serves both paths. The online request sends it as "spot-<uuid>", and if that
        // call fails, the queued offline operation uses the bare uuid as its id and returns it as
        // the reference.
        val idempotencyKey = UUID.randomUUID().toString()
        // feeAmount is a string. An unparseable value gives null, so no cash amount is sent online
        // and cash_amount is left out of the offline payload even when cash was collected.
        val appliedFee = tier.feeAmount.toDoubleOrNull()
        try {
            val response = apiClient.createSpotRegistration(
                tenantHost = session.tenantHost,
                token = session.token,
                eventUlid = eventUlid,
                request = SpotRegistrationRequestDto(
                    batchUlid = batch?.publicId,
                    primaryFullName = fullName.trim(),
                    contactPhone = normalizedPhone,
                    collectCashNow = collectCashNow,
                    cashAmount = if (collectCashNow) appliedFee else null,
                    cashNotes = if (collectCashNow) "Spot desk cash ($counterCode)" else null,
                    attendees = listOf(
                        SpotAttendeeInputDto(
                            fullName = fullName.trim(),
                            attendeeType = tier.attendeeType,
                            registrationItemUlid = tier.publicId,
                            tShirtSize = tShirtSize,
                            foodPreference = foodPreference ?: "standard",
                        ),
                    ),
                ),
                idempotencyKey = "spot-$idempotencyKey",
            )
            // The server may return passes without attendee rows. In that case only the first pass
            // is stored locally. Otherwise each attendee row is stored and matched to its pass by
            // attendee uid, falling back to the registration's public id and number when no pass
            // matches.
            val firstPass = response.issuedPasses.firstOrNull()
            val passByAttendee = response.issuedPasses.associateBy { it.attendeeUid }
            val nowIso = Instant.now().toString()
            // Auto check-in needs both the volunteer's request and a "paid" status from the
            // server. An unpaid registration is stored as registered even if check-in was asked
            // for.
            val shouldAutoCheckIn = checkInImmediately && response.status == "paid"
            if (response.attendees.isEmpty()) {
                if (firstPass != null) {
                    database.attendeeDao().upsert(
                        OfflineAttendeeEntity(
                            attendeeUid = firstPass.attendeeUid,
                            eventUlid = eventUlid,
                            registrationUlid = firstPass.registrationUlid,
                            registrationNumber = firstPass.registrationNumber,
                            fullName = firstPass.attendeeName,
                            primaryFullName = fullName.trim(),
                            contactPhoneNormalized = normalizedPhone,
                            batchUlid = batch?.publicId,
                            batchCode = batch?.batchCode,
                            batchNameEn = batch?.nameEn,
                            passingYear = batch?.passingYear,
                            attendeeType = firstPass.attendeeType,
                            tShirtSize = firstPass.tShirtSize,
                            foodPreference = foodPreference,
                            registrationStatus = response.status,
                            attendanceStatus = if (shouldAutoCheckIn) "checked_in" else "registered",
                            checkedInAt = if (shouldAutoCheckIn) nowIso else null,
                            checkedInCounter = if (shouldAutoCheckIn) counterCode else null,
                            qrPayload = firstPass.qrPayload,
                        ),
                    )
                    // The local row is already marked checked in above; the queued check_in
                    // operation lets the next sync report it to the server.
                    if (shouldAutoCheckIn) {
                        val localSequence = keystoreProvider.nextLocalSequence()
                        // A new random uuid identifies the operation, and its status starts as
                        // "pending".
                        database.pendingSyncOperationDao().insert(
                            PendingSyncOperationEntity(
                                UUID.randomUUID().toString(),
                                snapshot.tenantUlid,
                                eventUlid,
                                firstPass.attendeeUid,
                                "check_in",
                                null,
                                counterCode,
                                keystoreProvider.getOrCreateDeviceUid(),
                                localSequence,
                                nowIso,
                                null,
                                "pending",
                            ),
                        )
                        enqueueBackgroundSync()
                    }
                }
            } else {
                response.attendees.forEach { row ->
                    val pass = passByAttendee[row.attendeeUid]
                    // A row the server already checked in keeps that state and the server's
                    // timestamp and counter. Otherwise auto check-in fills in the local time and
                    // counter, and without auto check-in the server's attendance status is kept.
                    val alreadyCheckedInByServer = row.attendanceStatus == "checked_in"
                    val effectiveCheckedIn = alreadyCheckedInByServer || shouldAutoCheckIn
                    database.attendeeDao().upsert(
                        OfflineAttendeeEntity(
                            attendeeUid = row.attendeeUid,
                            eventUlid = eventUlid,
                            registrationUlid = pass?.registrationUlid ?: response.publicId,
                            registrationNumber = pass?.registrationNumber ?: response.registrationNumber,
                            fullName = row.fullName,
                            primaryFullName = fullName.trim(),
                            contactPhoneNormalized = normalizedPhone,
                            batchUlid = batch?.publicId,
                            batchCode = batch?.batchCode,
                            batchNameEn = batch?.nameEn,
                            passingYear = batch?.passingYear,
                            attendeeType = row.attendeeType,
                            tShirtSize = row.tShirtSize ?: tShirtSize,
                            foodPreference = row.foodPreference ?: foodPreference,
                            registrationStatus = response.status,
                            attendanceStatus = if (effectiveCheckedIn) "checked_in" else row.attendanceStatus,
                            checkedInAt = row.checkedInAt ?: if (shouldAutoCheckIn) nowIso else null,
                            checkedInCounter = row.checkedInCounter ?: if (shouldAutoCheckIn) counterCode else null,
                            qrPayload = pass?.qrPayload,
                        ),
                    )
                    // Attendees the server already checked in need no queued check-in.
                    if (shouldAutoCheckIn && !alreadyCheckedInByServer) {
                        val localSequence = keystoreProvider.nextLocalSequence()
                        database.pendingSyncOperationDao().insert(
                            PendingSyncOperationEntity(
                                UUID.randomUUID().toString(),
                                snapshot.tenantUlid,
                                eventUlid,
                                row.attendeeUid,
                                "check_in",
                                null,
                                counterCode,
                                keystoreProvider.getOrCreateDeviceUid(),
                                localSequence,
                                nowIso,
                                null,
                                "pending",
                            ),
                        )
                        // This runs once per checked-in row; with REPLACE, only the last request
                        // stays scheduled.
                        enqueueBackgroundSync()
                    }
                }
            }
            // The first pass's QR payload is returned for display, or null when no pass was
            // issued.
            return SpotRegOutcome.OnlineIssued(response, firstPass?.qrPayload)
        } catch (error: RenvovexApiException) {
            if (error.errorCode == "DEVICE_REVOKED") {
                handleDeviceRevoked()
                throw error
            }
            // Client errors are final, except timeouts and rate limiting which fall back to the offline queue.
            if (error.statusCode !in listOf(408, 429) && error.statusCode in 400..499) {
                throw error
            }
        } catch (e: Exception) {
            // Any other failure falls back to the offline queue.
        }
        // In the offline fallback, one new ULID is the temporary attendee uid and another the
        // temporary registration ulid. The registration number is "SPOT-" plus the attendee ULID's
        // last six characters; an id ending in "9G5FAV" gives "SPOT-9G5FAV", the same value
        // rebuildOfflineSpotAttendee derives from that uid.
        val nowIso = Instant.now().toString()
        val tempId = UlidGenerator.nextUlid()
        val tempRegistrationUlid = UlidGenerator.nextUlid()
        val tempReg = "SPOT-" + tempId.takeLast(6)
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        // Offline, a check-in is queued only when cash was collected now.
        // rebuildOfflineSpotAttendee marks such a registration "paid", so a queued check-in always
        // comes with the paid status the other check-in paths require.
        val queuedCheckIn = checkInImmediately && collectCashNow
        // Optional keys (batch, T-shirt size, cash amount) are omitted when absent.
        // food_preference is always written, as JSON null when no preference was chosen.
        val payload = buildJsonObject {
            put("primary_full_name", fullName.trim())
            put("contact_phone", normalizedPhone)
            batch?.publicId?.let { put("batch_ulid", it) }
            put("registration_item_ulid", tier.publicId)
            put("attendee_type", tier.attendeeType)
            tShirtSize?.let { put("t_shirt_size", it) }
            put("food_preference", foodPreference)
            put("collect_cash_now", collectCashNow)
            appliedFee?.let {
                if (collectCashNow) {
                    put("cash_amount", it)
                }
            }
            put("auto_check_in", queuedCheckIn)
        }
        val payloadJson = apiClient.json.encodeToString(JsonObject.serializer(), payload)
        // Writes made by submitSpotRegistrationWrites commit or roll back together.
        database.withTransaction {
            submitSpotRegistrationWrites(
                tempUid = tempId,
                eventUlid = eventUlid,
                tempRegUlid = tempRegistrationUlid,
                tempRegNumber = tempReg,
                fullName = fullName,
                normalizedPhone = normalizedPhone,
                batch = batch,
                tier = tier,
                tShirtSize = tShirtSize,
                foodPreference = foodPreference,
                collectCashNow = collectCashNow,
                effectiveOfflineCheckIn = queuedCheckIn,
                nowIso = nowIso,
                counterCode = counterCode,
                opUuid = idempotencyKey,
                meta = snapshot,
                deviceId = deviceUid,
                seq = sequence,
                payloadJson = payloadJson,
            )
        }
        // Sync is scheduled after the commit. The outcome returns the operation uuid, temporary
        // uid and registration number, along with the name, phone, cash flag and fee.
        enqueueBackgroundSync()
        return SpotRegOutcome.OfflineQueued(
            idempotencyKey,
            tempId,
            tempReg,
            fullName.trim(),
            normalizedPhone,
            collectCashNow,
            tier.feeAmount,
        )
    }

    // Expected failures are reported in the summary rather than thrown. A missing session, blank
    // token or revoked device returns zero counts, with deviceRevoked set only for the revoked
    // case. Otherwise batches of up to MAX_BATCH_SIZE are sent until the queue is empty or a short
    // batch arrives, and any error ends the run with the counts gathered so far.
    suspend fun syncPendingOperationsNow(): SyncRunSummary {
        val session = keystoreProvider.loadSession()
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
        // These mutable int holders let applySyncOutcomes add to the counters from inside the
        // transaction block. They accumulate across all batches of the run.
        val synced = Ref.IntRef()
        val conflicts = Ref.IntRef()
        val rejected = Ref.IntRef()

        while (true) {
            val batch = database.pendingSyncOperationDao().getNextBatchForSync(limit = OfflineSyncProtocol.MAX_BATCH_SIZE)
            if (batch.isEmpty()) break
            val payload = OfflineSyncProtocol.toSyncRequest(deviceUid, batch)
            // toSyncRequest can produce no operations from a non-empty batch; breaking here stops
            // the loop from fetching that same batch again and again.
            if (payload.operations.isEmpty()) break

            // The key combines the first operation uuid and the batch size: three operations
            // starting with uuid X give "sync-X-3". If the same batch is fetched again after a
            // failure, the key is the same.
            val idempotencyKey = "sync-${batch.first().operationUuid}-${batch.size}"
            try {
                val response = apiClient.syncOperations(
                    tenantHost = session.tenantHost,
                    token = session.token,
                    request = payload,
                    idempotencyKey = idempotencyKey,
                )

                // Status updates for one batch commit together, so a failure part-way leaves no
                // batch half applied. Rows are kept with their status and reason.
                database.withTransaction {
                    applySyncOutcomes(response, synced, conflicts, rejected)
                }

                // A short batch means the queue has been drained.
                if (batch.size < OfflineSyncProtocol.MAX_BATCH_SIZE) break
            } catch (e: RenvovexApiException) {
                // Revocation wipes local data, including the rest of the queue, before returning.
                // The summary reports what earlier batches applied.
                if (e.errorCode == "DEVICE_REVOKED") {
                    handleDeviceRevoked()
                    return SyncRunSummary(
                        syncedCount = synced.element,
                        conflictCount = conflicts.element,
                        rejectedCount = rejected.element,
                        deviceRevoked = true,
                        errorMessage = e.message,
                    )
                }
                return SyncRunSummary(
                    syncedCount = synced.element,
                    conflictCount = conflicts.element,
                    rejectedCount = rejected.element,
                    errorMessage = e.message,
                )
            } catch (e: Exception) {
                // Operations not yet applied stay in the queue for the next run. The message falls
                // back to generic text when the exception has none.
                return SyncRunSummary(
                    syncedCount = synced.element,
                    conflictCount = conflicts.element,
                    rejectedCount = rejected.element,
                    errorMessage = e.message ?: "Network error during sync",
                )
            }
        }

        // Reached only when the queue drains without error, so the summary has no error message.
        return SyncRunSummary(synced.element, conflicts.element, rejected.element)
    }

    // Same as purgeExpiredSnapshotsOnStartup, returning the number of events cleared.
    suspend fun clearExpiredSnapshotCache(): Int = purgeExpiredSnapshotsOnStartup()

    // Removes one event's snapshot tables in one transaction but keeps pending sync operations, so
    // offline check-ins and distributions remain queued after the snapshot expires or is replaced.
    suspend fun clearSnapshotForEvent(eventUlid: String) {
        database.withTransaction {
            database.snapshotMetaDao().deleteByEvent(eventUlid)
            database.attendeeDao().deleteByEvent(eventUlid)
            database.revokedTokenHashDao().deleteByEvent(eventUlid)
            database.distributionItemDao().deleteByEvent(eventUlid)
            database.attendeeDistributionDao().deleteByEvent(eventUlid)
            database.registrationTierDao().deleteByEvent(eventUlid)
            database.batchDao().deleteByEvent(eventUlid)
        }
    }

    // The job requires a network connection and retries with exponential backoff starting at 15
    // seconds. REPLACE cancels any queued or running job under SYNC_WORK_NAME and enqueues this
    // one, so repeated calls leave a single job, the most recent.
    fun enqueueBackgroundSync() {
        val work = OneTimeWorkRequest.Builder(OperationsSyncWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            SYNC_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            work,
        )
    }

    companion object {
        /**
         * enqueueBackgroundSync uses this unique work name, and both wipe methods use it to
         * cancel. Changing it would leave jobs scheduled under the old name out of reach of
         * cancelUniqueWork.
         */
        private const val SYNC_WORK_NAME = "renvovex_volunteer_ops_sync"
    }
}
