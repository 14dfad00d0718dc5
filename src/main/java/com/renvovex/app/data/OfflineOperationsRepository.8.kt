package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.core.UlidGenerator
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
        // Queued operations take their tenantUlid from this snapshot, so it is resolved before any
        // network call.
        val snapshot = requireActiveNonExpiredSnapshot(eventUlid)
        val normalizedPhone = BdPhoneNormalizer.normalize(rawPhone)
        // A missing session also fails before any network call, with no offline fallback.
        val session = keystoreProvider.loadSession()
            ?: error("Not authenticated.")
        // A blank token counts as revoked. This throw is outside the try below, so it gets no
        // offline fallback and handleDeviceRevoked is not called for it.
        if (session.isDeviceRevoked || session.token.isBlank()) {
            throw RenvovexApiException(
                statusCode = 403,
                errorCode = "DEVICE_REVOKED",
                message = "Device is revoked.",
            )
        }
        // One key serves both paths: it is sent online as "spot-<uuid>" and reused bare as the
        // queued operation id and in OfflineQueued, so a fallback after a lost reply keeps the
        // same uuid.
        val idempotencyKey = UUID.randomUUID().toString()
        // A fee that does not parse becomes null, so no cash amount is sent or queued.
        // OfflineQueued still returns the raw tier.feeAmount string.
        val appliedFee = tier.feeAmount.toDoubleOrNull()
        try {
            val response = apiClient.createSpotRegistration(
                tenantHost = session.tenantHost,
                sessionToken = session.token,
                eventUlid = eventUlid,
                request = SpotRegistrationRequestDto(
                    batchUlid = batch?.publicId,
                    primaryFullName = fullName.trim(),
                    contactPhone = normalizedPhone,
                    collectCashNow = collectCashNow,
                    cashAmount = if (collectCashNow) appliedFee else null,
                    cashPaymentMetadata = if (collectCashNow) "Spot desk cash ($counterCode)" else null,
                    attendees = listOf(
                        SpotAttendeeInputDto(
                            fullName = fullName.trim(),
                            attendeeType = tier.attendeeType,
                            registrationItemUlid = tier.publicId,
                            tShirtSize = tShirtSize,
                            foodPreference = foodPreference,
                        ),
                    ),
                ),
                idempotencyKey = "spot-$idempotencyKey",
            )
            val firstPass = response.issuedPasses.firstOrNull()
            val passByAttendee = response.issuedPasses.associateBy { it.attendeeUid }
            val nowIso = Instant.now().toString()
            // An online auto check-in needs the server to report "paid", so an unpaid registration
            // stays "registered" locally.
            val shouldAutoCheckIn = checkInImmediately && response.status == "paid"
            // With no attendee rows, only the first issued pass is cached; with no pass at all,
            // nothing is stored locally.
            if (response.attendees.isEmpty()) {
                if (firstPass != null) {
                    database.attendeeDao().upsert(
                        OfflineAttendeeEntity(
                            publicId = firstPass.attendeeUid,
                            eventUlid = eventUlid,
                            registrationPublicId = firstPass.registrationUlid,
                            registrationNumber = firstPass.registrationNumber,
                            attendeeFullName = firstPass.attendeeName,
                            primaryFullName = fullName.trim(),
                            contactPhone = normalizedPhone,
                            batchPublicId = batch?.publicId,
                            batchCode = batch?.batchCode,
                            batchName = batch?.nameEn,
                            passingYear = batch?.passingYear,
                            attendeeType = firstPass.attendeeType,
                            tShirtSize = firstPass.tShirtSize,
                            foodPreference = foodPreference,
                            registrationStatus = response.status,
                            attendanceStatus = if (shouldAutoCheckIn) "checked_in" else "registered",
                            checkedInAt = if (shouldAutoCheckIn) nowIso else null,
                            checkedInCounter = if (shouldAutoCheckIn) counterCode else null,
                            qrPayloadPublicId = firstPass.qrPayload,
                        ),
                    )
                    if (shouldAutoCheckIn) {
                        // Each queued check-in takes its own sequence number, in the order the
                        // attendees are processed.
                        val localSequence = keystoreProvider.nextLocalSequence()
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
                    val alreadyCheckedInByServer = row.attendanceStatus == "checked_in"
                    // A server check-in is kept even when local auto check-in is off; server time
                    // and counter win over local values.
                    val effectiveCheckedIn = alreadyCheckedInByServer || shouldAutoCheckIn
                    database.attendeeDao().upsert(
                        OfflineAttendeeEntity(
                            publicId = row.attendeeUid,
                            eventUlid = eventUlid,
                            registrationPublicId = pass?.registrationUlid ?: response.publicId,
                            registrationNumber = pass?.registrationNumber ?: response.registrationNumber,
                            attendeeFullName = row.fullName,
                            primaryFullName = fullName.trim(),
                            contactPhone = normalizedPhone,
                            batchPublicId = batch?.publicId,
                            batchCode = batch?.batchCode,
                            batchName = batch?.nameEn,
                            passingYear = batch?.passingYear,
                            attendeeType = row.attendeeType,
                            tShirtSize = row.tShirtSize ?: tShirtSize,
                            foodPreference = row.foodPreference ?: foodPreference,
                            registrationStatus = response.status,
                            attendanceStatus = if (effectiveCheckedIn) "checked_in" else row.attendanceStatus,
                            checkedInAt = row.checkedInAt ?: if (shouldAutoCheckIn) nowIso else null,
                            checkedInCounter = row.checkedInCounter ?: if (shouldAutoCheckIn) counterCode else null,
                            qrPayloadPublicId = pass?.qrPayload,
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
                        enqueueBackgroundSync()
                    }
                }
            }
            // The QR payload is null when the server issued no pass.
            return SpotRegOutcome.OnlineIssued(response, firstPass?.qrPayload)
        } catch (error: RenvovexApiException) {
            // Revocation is checked before the status filter, so it is never queued offline
            // whatever its status code.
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
        // The offline path takes a fresh timestamp because the online one exists only inside the
        // try.
        val nowIso = Instant.now().toString()
        val tempId = UlidGenerator.nextUlid()
        val tempRegistrationUlid = UlidGenerator.nextUlid()
        // The temporary number is "SPOT-" plus the last six ULID characters, e.g.
        // "01ARZ3NDEKTSV4RRFFQ69G5FAV" gives "SPOT-9G5FAV".
        val tempReg = "SPOT-" + tempId.takeLast(6)
        val sequence = keystoreProvider.nextLocalSequence()
        val deviceUlid = keystoreProvider.getOrCreateDeviceUid()
        // Offline, auto check-in is queued only when cash is taken now, since no server payment
        // status exists yet.
        val queuedCheckIn = checkInImmediately && collectCashNow
        val payload = buildJsonObject {
            put("primary_full_name", fullName.trim())
            put("contact_phone", normalizedPhone)
            // Null batch and T-shirt size omit their keys, while food_preference is always
            // written, as JSON null when absent.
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
        // Writes made by enqueueOfflineSpotRegistration commit or roll back together.
        database.withTransaction {
            enqueueOfflineSpotRegistration(
                tempUid = tempId,
                eventUlid = eventUlid,
                tempRegistrationUlid = tempRegistrationUlid,
                tempRegistrationNumber = tempReg,
                fullName = fullName,
                normalizedPhone = normalizedPhone,
                batch = batch,
                tier = tier,
                tShirtSize = tShirtSize,
                foodPreference = foodPreference,
                collectCashNow = collectCashNow,
                autoCheckIn = queuedCheckIn,
                nowIso = nowIso,
                counterCode = counterCode,
                operationUuid = idempotencyKey,
                snapshot = snapshot,
                deviceUlid = deviceUlid,
                localSequence = sequence,
                payloadJson = payloadJson,
            )
        }
        // Sync is requested only after the transaction has committed, so the worker can see the
        // queued row.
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
}
