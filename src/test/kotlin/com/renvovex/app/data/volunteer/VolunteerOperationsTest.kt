/*
 * Tests the volunteer workflow of app.repository against a StubApiServer. It covers the event
 * snapshot stored in the local database, offline QR verification, manual check-in, distribution
 * limits, spot registration, syncing the operation queue through WorkManager, and wiping on
 * sign-out or device revocation. setUp installs the fake keystore, sets up a test WorkManager with
 * a synchronous executor, empties every table, then starts the server and finds the grand-reunion
 * event id. Each test calls download() first. That logs in with this device's uid, saves a session
 * that unlocks volunteer mode and stores the snapshot, and the attendees, queue and counters read
 * later all come from it.
 */
package com.renvovex.app.data.volunteer

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.QrVerificationStatus
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.DistributionLookupOutcome
import com.renvovex.app.data.DistributionOutcome
import com.renvovex.app.data.LoginRequestDto
import com.renvovex.app.data.QrCheckInOutcome
import com.renvovex.app.data.SnapshotUnavailableOrExpiredException
import com.renvovex.app.data.SpotRegOutcome
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import com.renvovex.stubs.server.StubStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each volunteer job through the repository as RenvovexApplication builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class VolunteerOperationsTest {
    private lateinit var app: RenvovexApplication
    private lateinit var stub: StubApiServer
    private lateinit var eventUlid: String
    /**
     * A getter, so it reads app only after setUp has assigned it.
     */
    private val repo get() = app.repository

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        app = ApplicationProvider.getApplicationContext()
        // The test WorkManager must exist before the repository enqueues any sync work; the
        // synchronous executor runs that work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The database is a process-wide singleton, so rows of an earlier test are cleared first.
        runBlocking { withContext(Dispatchers.IO) { app.database.clearAllTables() } }
        stub = StubApiServer.start()
        // Every test works on the grand-reunion event; first throws if the store has none.
        eventUlid = stub.store.events.values.first { it.slug == "grand-reunion" }.id
    }

    @After
    fun tearDown() = stub.stop()

    private suspend fun download(): EventSnapshotMetaEntity {
        // The device uid goes with the login, and revokeDevice in the last test targets the same
        // uid.
        val deviceUid = app.keystoreProvider.getOrCreateDeviceUid()
        val auth = app.apiClient.login(stub.hostAndPort, LoginRequestDto("01700000001", StubStore.DEMO_PASSWORD, deviceUid = deviceUid))
        // The session sets unlocksVolunteerMode before the snapshot is downloaded.
        app.keystoreProvider.saveSession(
            StoredAuthSession(auth.token, stub.hostAndPort, stub.store.tenantId, userPublicId = auth.user.publicId, userFullName = auth.user.fullName, unlocksVolunteerMode = true),
        )
        // Returns the stored snapshot meta, which the first test compares with the DAO row.
        return repo.downloadAndStoreSnapshot(eventUlid)
    }

    /**
     * The empty query is used as the full attendee list of the event.
     */
    private suspend fun attendees() = repo.searchAttendeesOffline(eventUlid, "")
    private suspend fun ops() = repo.observePendingOperations().first()
    /**
     * Reads the attendee DAO directly by event and uid, so it returns null once a row has been
     * removed or replaced.
     */
    private suspend fun row(uid: String) = app.database.attendeeDao().getByUid(eventUlid, uid)

    /** Paid attendees with a pass who are not checked in yet. */
    private suspend fun fresh(): List<OfflineAttendeeEntity> =
        attendees().filter { it.registrationStatus == "paid" && it.attendanceStatus == "pending" && it.qrPayload != null }

    /**
     * A wiped device has no snapshot meta, no attendees for the event and an empty operation
     * queue.
     */
    private suspend fun assertWiped() {
        assertNull(repo.observeSnapshotMeta().first())
        assertEquals(0, repo.observeAttendeeCount(eventUlid).first())
        assertEquals(emptyList<Any>(), ops())
    }

    @Test
    fun snapshotIsStoredWithItsExpiryAndExpiredOnesAreCleared() = runBlocking {
        val meta = download()
        assertEquals(meta, app.database.snapshotMetaDao().getByEvent(eventUlid))
        // Right after download, the expiry lies in the future.
        assertTrue(meta.expiresAtEpochMs > System.currentTimeMillis())
        val session = app.keystoreProvider.loadSession()!!
        // The download also writes the QR signing key and the selected event into the session.
        assertEquals(meta.qrSigningPublicKey to eventUlid, session.qrSigningPublicKey to session.selectedEventUlid)
        // The expected count is the sum of attendees over the event's seeded registrations; for
        // example, registrations with 1, 2 and 1 attendees give 4.
        val seeded = stub.store.registrations.values.filter { it.eventId == eventUlid }.sumOf { it.attendees.size }
        assertEquals(seeded, repo.observeAttendeeCount(eventUlid).first())
        // The server data already has one check-in and one recorded distribution.
        assertEquals(1, repo.observeCheckedInCount(eventUlid).first())
        assertEquals(setOf("LUNCH", "TSHIRT", "KIT", "COUPON"), repo.observeDistributionItems(eventUlid).first().map { it.code }.toSet())
        assertEquals(1, repo.observeTotalDistributionsForEvent(eventUlid).first())
        assertEquals(3, repo.observeRegistrationTiers(eventUlid).first().size)
        assertEquals(3, repo.observeBatches(eventUlid).first().size)
        // The snapshot stores one revoked token hash for the event.
        assertEquals(1, app.database.revokedTokenHashDao().getHashesForEvent(eventUlid).size)

        // In use, an expired snapshot is refused and cleared.
        app.database.snapshotMetaDao().upsert(meta.copy(expiresAtEpochMs = System.currentTimeMillis() - 1))
        // assertThrows takes a plain lambda, so runBlocking wraps the suspend call.
        val refused = assertThrows(SnapshotUnavailableOrExpiredException::class.java) { runBlocking { attendees() } }
        assertTrue(refused.isExpired)
        // The refusal also clears the event's meta, attendees and queue.
        assertWiped()

        // At start, expired snapshots are purged; another event's snapshot keeps its own batches.
        val seminar = stub.store.events.values.first { it.slug == "career-seminar" }.id
        // The seminar is downloaded before the reunion again, to show that batches are stored per
        // event.
        repo.downloadAndStoreSnapshot(seminar)
        val again = repo.downloadAndStoreSnapshot(eventUlid)
        assertEquals(3 to 3, repo.observeBatches(seminar).first().size to repo.observeBatches(eventUlid).first().size)
        app.database.snapshotMetaDao().upsert(again.copy(expiresAtEpochMs = System.currentTimeMillis() - 1))
        // Only the reunion snapshot is expired, so one snapshot is purged and the seminar keeps
        // its three batches.
        assertEquals(1, repo.purgeExpiredSnapshotsOnStartup())
        assertEquals(0 to 3, repo.observeBatches(eventUlid).first().size to repo.observeBatches(seminar).first().size)
        assertNull(app.database.snapshotMetaDao().getByEvent(eventUlid))
        assertEquals(0, repo.observeAttendeeCount(eventUlid).first())
    }

    @Test
    fun qrCheckInIsVerifiedOfflineWithDuplicateGuardOverrideAndRevokedPasses() = runBlocking {
        // Revokes the last active pass before download, so its hash is in the snapshot; the token
        // is kept for a rejection check.
        val revokedToken = stub.store.passes.values.last { it.status == "active" }.also { stub.revokePass(it.id) }.token
        download()
        // The destructuring needs at least two fresh attendees; the second one's uid is used to
        // forge a token.
        val (attendee, other) = fresh()
        val token = attendee.qrPayload!!
        val checkedInBefore = repo.observeCheckedInCount(eventUlid).first()

        assertTrue(repo.verifyQrAndCheckIn(token, "GATE-02", forceOverride = false) is QrCheckInOutcome.VerifiedAndQueued)
        // checkedInCounter holds the gate code passed in.
        assertEquals("checked_in" to "GATE-02", row(attendee.attendeeUid)!!.let { it.attendanceStatus to it.checkedInCounter })
        assertEquals(checkedInBefore + 1, repo.observeCheckedInCount(eventUlid).first())
        assertEquals(listOf("check_in" to "pending"), ops().map { it.operationType to it.syncStatus })

        // Scanning again without override is refused and nothing is queued; with override a second
        // operation is queued.
        assertTrue(repo.verifyQrAndCheckIn(token, "GATE-02", forceOverride = false) is QrCheckInOutcome.AlreadyCheckedIn)
        assertTrue(repo.verifyQrAndCheckIn(token, "GATE-03", forceOverride = true) is QrCheckInOutcome.VerifiedAndQueued)
        assertEquals(2, ops().size)

        fun status(outcome: QrCheckInOutcome) = (outcome as QrCheckInOutcome.Rejected).verification.status
        assertEquals(QrVerificationStatus.REVOKED, status(repo.verifyQrAndCheckIn(revokedToken, null, forceOverride = false)))
        // Swapping the fourth dot-separated field for another attendee's uid fails the signature
        // check, even with forceOverride.
        val forged = token.split('.').toMutableList().also { it[3] = other.attendeeUid }.joinToString(".")
        assertEquals(QrVerificationStatus.INVALID_SIGNATURE, status(repo.verifyQrAndCheckIn(forged, null, forceOverride = true)))
        // Rejected scans add nothing, so the queue still holds two operations.
        assertEquals(2, ops().size)
    }

    @Test
    fun offlineSearchFindsAttendeesAndManualCheckInIsQueuedOnce() = runBlocking {
        download()
        val byName = repo.searchAttendeesOffline(eventUlid, "Farhana")
        // Searching Farhana returns these two attendees.
        assertEquals(setOf("Farhana Akter", "Karim Akter"), byName.map { it.fullName }.toSet())
        // The dashed phone form finds the same set.
        assertEquals(byName.toSet(), repo.searchAttendeesOffline(eventUlid, "01700-000002").toSet())

        val guest = byName.first { it.fullName == "Farhana Akter" }
        // manualCheckIn returns the uuid of the operation it queued.
        val opUuid = repo.manualCheckIn(guest, "DESK-1")
        assertEquals("checked_in", row(guest.attendeeUid)!!.attendanceStatus)
        // The seeded check-in plus this one make two.
        assertEquals(2, repo.observeCheckedInCount(eventUlid).first())
        assertEquals(listOf(Triple(opUuid, "manual_check_in", "DESK-1")), ops().map { Triple(it.operationUuid, it.operationType, it.counterCode) })

        // A repeat manual check-in throws IllegalArgumentException, as does one for an unpaid
        // attendee; neither adds to the queue.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.manualCheckIn(guest, "DESK-2") } }
        val unpaid = attendees().first { it.registrationStatus != "paid" }
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.manualCheckIn(unpaid, "DESK-1") } }
        assertEquals(1, ops().size)
    }

    @Test
    fun distributionLooksUpByQrOrQueryAndKeepsPerAttendeeLimits() = runBlocking {
        download()
        val attendee = fresh().first()
        // Lookup accepts either the QR payload or a name query; a query with no match gives Error.
        assertEquals(attendee, (repo.lookupAttendeeForDistribution(attendee.qrPayload!!) as DistributionLookupOutcome.Found).attendee)
        assertEquals(attendee, (repo.lookupAttendeeForDistribution(attendee.fullName) as DistributionLookupOutcome.Found).attendee)
        assertTrue(repo.lookupAttendeeForDistribution("nobody by this name") is DistributionLookupOutcome.Error)

        val items = repo.observeDistributionItems(eventUlid).first().associateBy { it.code }
        val coupon = items.getValue("COUPON")
        // COUPON allows two per attendee: the count goes to 1, then 2, and a third attempt reports
        // LimitReached with count 2.
        for (n in 1..2) assertEquals(n, (repo.recordDistribution(attendee, coupon, "FOOD-1") as DistributionOutcome.Recorded).newCount)
        assertEquals(2, (repo.recordDistribution(attendee, coupon, "FOOD-1") as DistributionOutcome.LimitReached).currentCount)
        assertEquals(mapOf("COUPON" to 2), repo.getDistributedItemCodesForAttendee(eventUlid, attendee.attendeeUid))
        // Only the two hand-outs that were recorded are queued.
        assertEquals(listOf("distribute_item" to "COUPON", "distribute_item" to "COUPON"), ops().map { it.operationType to it.distributionItemCode })

        // A lunch handed out before the snapshot was taken counts toward the limit.
        val served = attendees().first { it.attendanceStatus == "checked_in" }
        assertTrue(repo.recordDistribution(served, items.getValue("LUNCH"), "FOOD-1") is DistributionOutcome.LimitReached)
    }

    @Test
    fun spotRegistrationGoesOnlineOrIsQueuedOfflineAndTakesTheServerIdsAfterSync() = runBlocking {
        download()
        val tier = repo.observeRegistrationTiers(eventUlid).first().first()
        val batch = repo.observeBatches(eventUlid).first().first()
        // With the host reachable, the server issues the registration, and because of
        // checkInImmediately the local row ends up checked in.
        val online = repo.submitSpotRegistration(eventUlid, "Walk In Online", "01811111111", batch, tier, "L", "standard",
            collectCashNow = true, checkInImmediately = true, counterCode = "SPOT-1") as SpotRegOutcome.OnlineIssued
        assertEquals("checked_in", row(online.result.attendees.single().attendeeUid)!!.attendanceStatus)

        // The host cannot be reached, so the registration waits in the queue under temporary ids.
        val session = app.keystoreProvider.loadSession()!!
        // Only the session host is changed, and saving the original session later makes the server
        // reachable again.
        app.keystoreProvider.saveSession(session.copy(tenantHost = "127.0.0.1:1"))
        val offline = repo.submitSpotRegistration(eventUlid, "Walk In Offline", "01822222222", null, tier, null, null,
            collectCashNow = true, checkInImmediately = false, counterCode = "SPOT-1") as SpotRegOutcome.OfflineQueued
        assertEquals("Walk In Offline", row(offline.tempAttendeeUid)!!.fullName)
        assertEquals("spot_registration", ops().single { it.operationUuid == offline.operationUuid }.operationType)

        app.keystoreProvider.saveSession(session)
        // Two queued operations sync once the original session is back.
        assertEquals(2, repo.syncPendingOperationsNow().syncedCount)
        // The server records which attendee id replaced the temporary one; the temporary row is
        // gone, and both the row and the queued operation now use the server id.
        val serverUid = stub.store.spotAttendeeIds.getValue(offline.tempAttendeeUid)
        assertNull(row(offline.tempAttendeeUid))
        assertEquals(stub.store.attendee(serverUid)!!.regId, row(serverUid)!!.registrationUlid)
        assertEquals(serverUid, ops().single { it.operationUuid == offline.operationUuid }.attendeeUid)
    }

    @Test
    fun queueSyncsThroughWorkManagerAndCountsOutcomesByStatus() = runBlocking {
        download()
        // The second fresh attendee is rejected later because its pass is revoked on the server
        // after the snapshot.
        val (attendee, later) = fresh()
        val served = attendees().first { it.attendanceStatus == "checked_in" }
        repo.verifyQrAndCheckIn(attendee.qrPayload!!, "GATE-01", forceOverride = false)
        // Checked in on the server already: a conflict.
        repo.verifyQrAndCheckIn(served.qrPayload!!, "GATE-01", forceOverride = true)
        // Revoked on the server after the snapshot was taken: rejected.
        stub.revokePass(stub.store.activePass(stub.store.attendee(later.attendeeUid)!!)!!.id)
        repo.verifyQrAndCheckIn(later.qrPayload!!, "GATE-01", forceOverride = false)

        val summary = repo.syncPendingOperationsNow()
        // The sync counts one each of synced, conflict and rejected.
        assertEquals(listOf(1, 1, 1), listOf(summary.syncedCount, summary.conflictCount, summary.rejectedCount))
        assertEquals(listOf(1, 1, 1, 0), listOf("synced", "conflict", "rejected", "pending").map { repo.observeOperationCountByStatus(it).first() })
        // A conflicting operation keeps the server's conflict id.
        assertNotNull(ops().single { it.syncStatus == "conflict" }.conflictUlid)

        // A new operation is sent by OperationsSyncWorker once WorkManager's network constraint is met.
        repo.recordDistribution(row(attendee.attendeeUid)!!, repo.observeDistributionItems(eventUlid).first().first { it.code == "KIT" }, "FOOD-1")
        val workManager = WorkManager.getInstance(app)
        // The distribution enqueued unique work named renvovex_volunteer_ops_sync, and exactly one
        // entry is expected to be ENQUEUED.
        val work = workManager.getWorkInfosForUniqueWork("renvovex_volunteer_ops_sync").get().single { it.state == WorkInfo.State.ENQUEUED }
        // The test driver marks the constraints met so the worker can run.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // Polls every 50 ms until the work succeeds, failing after 10 seconds.
        withTimeout(10_000) { while (workManager.getWorkInfoById(work.id).get().state != WorkInfo.State.SUCCEEDED) delay(50) }
        assertEquals("synced", ops().single { it.operationType == "distribute_item" }.syncStatus)
    }

    @Test
    fun signOutAndDeviceRevocationWipeTheLocalData() = runBlocking {
        download()
        repo.verifyQrAndCheckIn(fresh().first().qrPayload!!, "GATE-01", forceOverride = false)
        // signOutWipe removes the session along with the snapshot, attendees and the pending
        // check-in.
        repo.signOutWipe()
        assertNull(app.keystoreProvider.loadSession())
        assertWiped()

        download()
        repo.verifyQrAndCheckIn(fresh().first().qrPayload!!, "GATE-01", forceOverride = false)
        // The device revocation shows up through sync, which reports deviceRevoked, keeps the
        // session flagged as revoked and wipes the local data.
        stub.revokeDevice(app.keystoreProvider.getOrCreateDeviceUid())
        assertTrue(repo.syncPendingOperationsNow().deviceRevoked)
        assertTrue(app.keystoreProvider.loadSession()!!.isDeviceRevoked)
        assertWiped()
    }
}
