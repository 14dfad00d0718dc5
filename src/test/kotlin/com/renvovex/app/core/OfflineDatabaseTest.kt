/*
 * Exercises the Robolectric-backed offline database through its DAOs, with every table emptied
 * before each test. It covers event snapshot tables, the pending sync queue and the guest caches,
 * asserting filters such as active-only and event-scoped reads, as well as ordering. A last test
 * checks that DeviceKeystoreProvider keeps a saved session and the database passphrase across new
 * instances, and that revoking the device clears the session's credentials.
 */
package com.renvovex.app.core

import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.RenvovexApplication
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineDatabaseTest {
    /**
     * The test application's own instance provides the database and the keystore provider context.
     */
    private val context: RenvovexApplication = ApplicationProvider.getApplicationContext()
    private lateinit var db: RenvovexOfflineDatabase

    @Before
    fun open() {
        // Installed before context.database is read, so the database and DeviceKeystoreProvider
        // work against FakeAndroidKeyStore.
        FakeAndroidKeyStore.install()
        db = context.database
        // The database is a process-wide singleton: rows of earlier tests are cleared first.
        runBlocking { withContext(Dispatchers.IO) { db.clearAllTables() } }
    }

    /**
     * Builds an attendee on event EV01 whose registration and QR fields are derived from uid, so
     * tests vary only uid, name and phone.
     */
    private fun attendee(uid: String, name: String, phone: String) = OfflineAttendeeEntity(
        uid, "EV01", "REG-$uid", "R-$uid", name, name, phone, null, "B07", "Batch 07", 2007,
        "alumni", "L", null, "paid", "registered", null, null, "v1.$uid",
    )

    @Test
    fun snapshotTablesWriteAndReadBack() = runBlocking {
        val meta = EventSnapshotMetaEntity(
            "EV01", "TN01", "Tenant", "reunion", "পুনর্মিলনী", "Reunion", null, "2030-01-01T10:00:00Z", null,
            true, "BDT", "key", 1, "2029-12-31T00:00:00Z", "2030-01-02T00:00:00Z", 1_000L, 2_000L,
        )
        db.snapshotMetaDao().upsert(meta)
        assertEquals(meta, db.snapshotMetaDao().getLatest())
        // The row is expected back from getExpired at a cutoff of 2_000L, which equals the last
        // constructor value.
        assertEquals(listOf(meta), db.snapshotMetaDao().getExpired(2_000L))

        db.attendeeDao().insertAll(listOf(attendee("AT01", "Rahim Uddin", "+8801712345678"), attendee("AT02", "Karim", "+8801812345678")))
        suspend fun search(query: String) = db.attendeeDao().search("EV01", query, BdPhoneNormalizer.normalizeSearchTerm(query)).map { it.attendeeUid }
        // A lower-case query matches the name Rahim Uddin, so name search is expected to ignore
        // case.
        assertEquals(listOf("AT01"), search("rahim"))
        // Bengali digits normalize to +8801812, which prefixes AT02's +8801812345678 but not
        // AT01's +8801712345678.
        assertEquals(listOf("AT02"), search("০১৮১২"))
        db.attendeeDao().markCheckedIn("EV01", "AT02", "2030-01-01T10:05:00Z", "GATE-01")
        // Only AT02 has been marked, so the count is one.
        assertEquals(1, db.attendeeDao().observeCheckedInCountForEvent("EV01").first())
        assertEquals("GATE-01", db.attendeeDao().getByUid("EV01", "AT02")?.checkedInCounter)

        db.distributionItemDao().insertAll(listOf(
            DistributionItemEntity("DI1", "EV01", "TSHIRT", "টি-শার্ট", "T-shirt", 1, true, 2),
            DistributionItemEntity("DI2", "EV01", "MUG", "মগ", "Mug", 1, false, 1),
        ))
        // DI2 is stored inactive, so only DI1's code is expected.
        assertEquals(listOf("TSHIRT"), db.distributionItemDao().observeActiveForEvent("EV01").first().map { it.code })
        db.attendeeDistributionDao().insert(AttendeeDistributionEntity(0, "AT01", "EV01", "TSHIRT", "op-1", "GATE-01", "2030-01-01T11:00:00Z"))
        // Both the per-attendee count and the per-item total see the single distribution row just
        // inserted.
        assertEquals(1, db.attendeeDistributionDao().countForAttendeeItem("EV01", "AT01", "TSHIRT"))
        assertEquals(1, db.attendeeDistributionDao().observeTotalForItem("EV01", "TSHIRT").first())

        db.registrationTierDao().insertAll(listOf(
            RegistrationTierEntity("T1", "EV01", "alumni", "প্রাক্তন", "Alumni", null, null, "1500.00", "BDT", true),
            RegistrationTierEntity("T2", "EV01", "guest", "অতিথি", "Guest", null, null, "800.00", "BDT", false),
        ))
        // T2 is stored inactive and is therefore left out.
        assertEquals(listOf("T1"), db.registrationTierDao().getActiveForEvent("EV01").map { it.publicId })
        db.batchDao().insertAll(listOf(BatchEntity("BT1", "EV01", "B07", "ব্যাচ ০৭", "Batch 07", 2007, null)))
        assertEquals("Batch 07", db.batchDao().observeForEvent("EV01").first().single().nameEn)
        db.revokedTokenHashDao().insertAll(listOf(RevokedTokenHashEntity("abc123", "EV01")))
        assertEquals(listOf("abc123"), db.revokedTokenHashDao().getHashesForEvent("EV01"))
    }

    @Test
    fun syncQueueFindsPendingOperationsAndAppliesOutcomes() = runBlocking {
        val dao = db.pendingSyncOperationDao()
        // Builds a pending operation for attendee AT09 on EV02; seq also becomes the last digit of
        // the seconds in the timestamp.
        fun op(uuid: String, seq: Long, type: String) = PendingSyncOperationEntity(
            uuid, "TN01", "EV02", "AT09", type, null, "GATE-01", "android-1", seq, "2030-01-01T10:00:0${seq}Z", "{}", "pending",
        )
        dao.insert(op("op-b", 2, "check_in"))
        dao.insert(op("op-a", 1, "distribute_item"))
        // op-a comes first although it was inserted second; both its sequence and its timestamp
        // are lower.
        assertEquals(listOf("op-a", "op-b"), dao.getNextBatchForSync().map { it.operationUuid })
        assertEquals(2, dao.observeCountByStatus("pending").first())
        // Only op-b is a check_in for AT09.
        assertEquals(1, dao.countExistingCheckInOps("EV02", "AT09"))

        dao.updateSyncOutcome("op-b", "synced", null, null)
        dao.updateSyncOutcome("op-a", "conflict", "CF01", "Duplicate")
        // Neither operation is pending any more, so the next batch is empty.
        assertEquals(emptyList<PendingSyncOperationEntity>(), dao.getNextBatchForSync())
        // Only op-b is synced, so one row is purged and the conflict row stays with its conflict
        // id.
        assertEquals(1, dao.purgeSynced())
        assertEquals("CF01", dao.observeAll().first().single().conflictUlid)
    }

    @Test
    fun guestCachesWriteAndReadBack() = runBlocking {
        db.guestRegistrationCacheDao().insertAll(listOf(
            GuestRegistrationCacheEntity("GR1", "R-1", "EV03", "ইভেন্ট", "Event", "online", false, "Rahim", "+8801712345678",
                null, null, "paid", "1500.00", "1500.00", "BDT", "2030-01-01T00:00:00Z", "[]", 1L),
        ))
        assertEquals("GR1", db.guestRegistrationCacheDao().getAll().single().publicId)
        db.guestPassCacheDao().insertAll(listOf(
            GuestPassCacheEntity("P2", "GR1", "R-1", "EV03", "AT1", "Rahim", "alumni", "L", "PC-2", "v1.x", "active",
                "ইভেন্ট", "Event", null, null, "https://h/epass", 1L),
            GuestPassCacheEntity("P1", "GR1", "R-1", "EV03", "AT2", "Rina", "guest", null, "PC-1", "v1.y", "active",
                "ইভেন্ট", "Event", null, null, "https://h/epass", 1L),
        ))
        // P1 is expected before P2 although it was inserted later; its id and pass code both sort
        // first.
        assertEquals(listOf("P1", "P2"), db.guestPassCacheDao().getForRegistration("GR1").map { it.passUlid })
        db.guestScheduleCacheDao().insertAll(listOf(
            GuestScheduleCacheEntity("S1", "EV03", "উদ্বোধন", "Opening", null, null, "Hall A", null, "2030-01-01T10:00:00Z", null, 1, true, 1L),
            GuestScheduleCacheEntity("S2", "EV03", "খসড়া", "Draft", null, null, null, null, "2030-01-01T11:00:00Z", null, 2, false, 1L),
        ))
        // S2 has its visibility flag false and is left out.
        assertEquals(listOf("S1"), db.guestScheduleCacheDao().observeForEvent("EV03").first().map { it.publicId })
        db.guestAnnouncementCacheDao().insertAll(listOf(
            GuestAnnouncementCacheEntity("AN1", null, null, "খবর", "News", "", "", "normal", false, true, "2030-01-02", null, 1L),
            GuestAnnouncementCacheEntity("AN2", "EV03", null, "জরুরি", "Urgent", "", "", "high", true, true, "2030-01-01", null, 1L),
            GuestAnnouncementCacheEntity("AN0", null, null, "সভা", "Meeting", "", "", "normal", false, true, "2030-01-02", null, 1L),
        ))
        // Same pin and date: publicId breaks the tie, newest-first like the rest.
        assertEquals(listOf("AN2", "AN1", "AN0"), db.guestAnnouncementCacheDao().observeAll().first().map { it.publicId })
    }

    @Test
    fun savedSessionLoadsThroughNewProviderAndRevocationClearsIt() {
        val session = StoredAuthSession(
            token = "tok", tenantHost = "127.0.0.1:8000", tenantUlid = "TN01", userPublicId = "U1",
            userFullName = "Rahim", unlocksVolunteerMode = true, roleSlugs = listOf("volunteer"), selectedEventUlid = "EV01",
        )
        // The first provider creates the passphrase and saves the session; a second instance must
        // read both back.
        val first = DeviceKeystoreProvider(context)
        val passphrase = first.getDatabasePassphrase()
        first.saveSession(session)

        val second = DeviceKeystoreProvider(context)
        assertEquals(session, second.loadSession())
        assertEquals("127.0.0.1:8000", second.lastTenantHost)
        // The passphrase must stay the same across instances, or the database written under it
        // could not be reopened.
        assertTrue(passphrase.contentEquals(second.getDatabasePassphrase()))

        second.markDeviceRevoked()
        // After revocation a session is still loaded, but with an empty token, no roles, no
        // volunteer mode and no selected event.
        val revoked = DeviceKeystoreProvider(context).loadSession()!!
        assertEquals("", revoked.token)
        assertTrue(revoked.isDeviceRevoked && revoked.roleSlugs.isEmpty() && !revoked.unlocksVolunteerMode)
        assertNull(revoked.selectedEventUlid)
    }
}
