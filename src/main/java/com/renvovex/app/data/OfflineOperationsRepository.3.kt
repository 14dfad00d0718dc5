package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.AttendeeDistributionEntity
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.core.RevokedTokenHashEntity
import java.util.Locale

open class OfflineOperationsRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val database: RenvovexOfflineDatabase,
    private val apiClient: RenvovexApiClient,
) {

    // Loads the session, runs a pending sync, fetches the volunteer event snapshot, maps it to
    // local entities, stores them in one transaction and saves the session with the new signing key.
    suspend fun downloadAndStoreSnapshot(eventUlid: String): EventSnapshotMetaEntity {
        val session = keystoreProvider.loadSession()
            ?: error("Not authenticated.")

        // A blank token is treated the same as a revoked device.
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
                baseUrl = session.tenantHost,
                token = session.token,
                eventUlid = eventUlid,
                deviceUid = deviceUid,
            )
        } catch (error: RenvovexApiException) {
            // A revocation reported by the snapshot call is handled locally, then the same error
            // is still thrown to the caller.
            if (error.errorCode == "DEVICE_REVOKED") {
                handleDeviceRevoked()
            }
            throw error
        }

        // Falls back to the device clock only when the server time is missing or unparseable.
        val snapshotGeneratedAt = OfflineSyncProtocol.parseIsoEpochMillis(snapshot.snapshotGeneratedAt)
            ?: System.currentTimeMillis()
        // A missing or unparseable expiry aborts the download before anything is written.
        val snapshotExpiresAt = OfflineSyncProtocol.parseIsoEpochMillis(snapshot.expiresAt)
            ?: error("Snapshot response contained an unparseable expires_at timestamp.")

        val snapshotMeta = EventSnapshotMetaEntity(
            eventUlid = snapshot.event.publicId,
            tenantUlid = snapshot.tenantUlid,
            tenantNameEn = snapshot.tenantNameEn,
            eventSlug = snapshot.event.slug,
            titleBn = snapshot.event.titleBn,
            titleEn = snapshot.event.titleEn,
            venueName = snapshot.event.venueName,
            startsAt = snapshot.event.startsAt,
            endsAt = snapshot.event.endsAt,
            allowSpotRegistration = snapshot.event.allowSpotRegistration,
            currency = snapshot.event.currency,
            qrPublicKey = snapshot.qrSigningPublicKey,
            qrPublicKeyVersion = snapshot.qrSigningKeyVersion,
            snapshotGeneratedAt = snapshot.snapshotGeneratedAt,
            expiresAt = snapshot.expiresAt,
            downloadedAt = snapshotGeneratedAt,
            installUntil = snapshotExpiresAt,
        )

        val attendeeEntities = snapshot.attendees.map { dto ->
            OfflineAttendeeEntity(
                attendeeUlid = dto.attendeeUid,
                eventUlid = snapshot.event.publicId,
                registrationUlid = dto.registrationUlid,
                registrationNo = dto.registrationNumber,
                fullName = dto.fullName,
                primaryFullName = dto.primaryFullName,
                contactPhone = dto.contactPhoneNormalized,
                batchUlid = dto.batchUlid,
                batchCode = dto.batchCode,
                batchName = dto.batchNameEn,
                passingYear = dto.passingYear,
                attendeeType = dto.attendeeType,
                tshirtSize = dto.tShirtSize,
                foodPreference = dto.foodPreference,
                registrationStatus = dto.registrationStatus,
                attendanceStatus = dto.attendanceStatus,
                checkedInAt = dto.checkedInAt,
                checkedInCounter = dto.checkedInCounter,
                currentQrPayload = dto.qrPayload,
            )
        }

        val revokedHashes = snapshot.revokedTokenHashes.map { hash ->
            RevokedTokenHashEntity(
                tokenHash = hash.lowercase(Locale.ROOT),
                eventUlid = snapshot.event.publicId,
            )
        }

        val distributionItems = snapshot.distributionItems.map { item ->
            DistributionItemEntity(
                itemUlid = item.publicId,
                eventUlid = snapshot.event.publicId,
                itemCode = item.code,
                titleBn = item.titleBn,
                titleEn = item.titleEn,
                maxPerAttendee = item.maxPerAttendee,
                isActive = item.isActive,
                sortOrder = item.sortOrder,
            )
        }

        val preExistingDistributions = snapshot.attendees.flatMap { attendee ->
            attendee.distributedItemCodes.mapIndexed { index, itemCode ->
                AttendeeDistributionEntity(
                    attendeeUlid = attendee.attendeeUid,
                    eventUlid = snapshot.event.publicId,
                    itemCode = itemCode,
                    issueEventUid = "snapshot-${attendee.attendeeUid}-$itemCode-$index",
                    clientOperationUid = null,
                    occurredAt = snapshot.snapshotGeneratedAt,
                )
            }
        }

        val registrationTiers = snapshot.registrationItems.map { item ->
            RegistrationTierEntity(
                itemUlid = item.publicId,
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
                batchNameBn = b.nameBn,
                batchNameEn = b.nameEn,
                passingYear = b.passingYear,
                classGrade = b.classGrade,
            )
        }
        val batchByUlid = batchEntities.associateBy { it.publicId }

        // All writes share one transaction, so a failure leaves the previous snapshot of this
        // event intact and readers never see a half-replaced event.
        database.withTransaction {
            val snapshotDao = database.eventSnapshotDao()
            snapshotDao.upsertSnapshot(snapshotMeta)
            // Old attendees, revocations, items, tiers and batches are removed before the new rows
            // go in, so rows dropped from the snapshot do not linger. Attendee distributions are
            // not cleared; snapshot rows are upserted next to those already stored.
            snapshotDao.deleteAttendees(snapshot.event.publicId)
            snapshotDao.deleteRevocations(snapshot.event.publicId)
            snapshotDao.deleteDistributionItems(snapshot.event.publicId)
            snapshotDao.deleteRegistrationTiers(snapshot.event.publicId)
            snapshotDao.deleteBatches(snapshot.event.publicId)
            // Empty lists skip the DAO call; the earlier deletes still leave those tables empty
            // for this event.
            if (revokedHashes.isNotEmpty()) {
                snapshotDao.upsertRevokedHashes(revokedHashes)
            }
            if (attendeeEntities.isNotEmpty()) {
                snapshotDao.upsertAttendees(attendeeEntities)
            }
            if (distributionItems.isNotEmpty()) {
                snapshotDao.upsertDistributionItems(distributionItems)
            }
            if (preExistingDistributions.isNotEmpty()) {
                snapshotDao.upsertDistributions(preExistingDistributions)
            }
            if (registrationTiers.isNotEmpty()) {
                snapshotDao.upsertRegistrationTiers(registrationTiers)
            }
            // Checking the map is the same as checking the list: both are empty together.
            if (batchByUlid.isNotEmpty()) {
                snapshotDao.upsertBatches(batchEntities)
            }
        }

        // The session gets the new QR key and active event only after the transaction commits; if
        // storing throws, the old key stays.
        keystoreProvider.saveSession(
            session.copy(
                qrSigningPublicKeyPem = snapshot.qrSigningPublicKey,
                qrSigningKeyVersion = snapshot.qrSigningKeyVersion,
                activeEventUlid = snapshot.event.publicId,
            ),
        )

        return snapshotMeta
    }

    companion object
}
