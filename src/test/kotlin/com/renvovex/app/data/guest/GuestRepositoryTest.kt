/*
 * Tests GuestRepository, taken from the RenvovexApplication under Robolectric, against a
 * StubApiServer that each test instance starts and stops. Before each test, signIn installs
 * FakeAndroidKeyStore, logs in through apiClient and saves the resulting StoredAuthSession, so the
 * repository's private calls carry that token and tenant host. Each test then covers one call
 * family: schedule and announcement caching, registration and payment with pass and PDF caching,
 * profile and connections, community posts and polls, gallery bitmaps, push tokens, and behaviour
 * once the session is revoked or cleared. Many counts asserted, such as three announcements or two
 * albums, come from the stub server's data.
 */
package com.renvovex.app.data.guest

import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.LoginRequestDto
import com.renvovex.app.data.RegistrationAttendeeDraft
import com.renvovex.app.data.RenvovexApiException
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every guest call family through GuestRepository as RenvovexApplication builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GuestRepositoryTest {
    /**
     * Initialized as a field, so JUnit's fresh instance for each test gets its own server, which
     * stop() shuts down after the test.
     */
    private val stub = StubApiServer.start()
    private val host = stub.hostAndPort
    private lateinit var app: RenvovexApplication
    /**
     * A getter rather than a stored val, so it reads app only after signIn has assigned it; a
     * field initializer would read the uninitialized lateinit.
     */
    private val repo get() = app.guestRepository

    @Before
    fun signIn() = runBlocking {
        // The fake keystore is installed before the application is fetched and before saveSession
        // runs against keystoreProvider.
        FakeAndroidKeyStore.install()
        app = ApplicationProvider.getApplicationContext()
        // Logs in through apiClient directly rather than through the repository; only the saved
        // session makes the token visible to later repository calls.
        val auth = app.apiClient.login(host, LoginRequestDto(identifier = "01700000002", password = "<password>"))
        // tenantUlid becomes an empty string when the user has no current membership.
        app.keystoreProvider.saveSession(StoredAuthSession(token = auth.token, tenantHost = host,
            tenantUlid = auth.currentMembership?.tenantUlid.orEmpty(), userPublicId = auth.user.publicId, userFullName = auth.user.fullName))
    }

    @After
    fun stop() = stub.stop()

    /**
     * Treats the first public event with more than three items as the reunion; first throws
     * NoSuchElementException if no event qualifies.
     */
    private suspend fun reunion() = app.apiClient.getPublicEvents(host).first { it.items.size > 3 }

    @Test
    fun scheduleAndAnnouncementsAreCachedPerEventAndPublicListsLoad() = runBlocking {
        val reunion = reunion()
        // Any other event serves as the seminar, whose cached schedule must hold two rows.
        val seminar = app.apiClient.getPublicEvents(host).first { it.publicId != reunion.publicId }
        // The rows returned here are compared with the cache after the seminar's refresh.
        val items = repo.refreshSchedule(reunion.publicId)
        repo.refreshSchedule(seminar.publicId)
        // The seminar's refresh replaced only its own rows.
        assertEquals(items.map { it.publicId }, repo.observeCachedSchedule(reunion.publicId).first().map { it.publicId })
        assertEquals(2, repo.observeCachedSchedule(seminar.publicId).first().size)

        // Unfiltered, the refresh returns all three announcements.
        assertEquals(3, repo.refreshAnnouncements().size)
        repo.refreshAnnouncements(eventUlid = reunion.publicId)
        // A filtered refresh leaves only that subset cached; the pinned one comes first.
        assertTrue(repo.observeCachedAnnouncements().first().first().isPinned)
        // Provider codes come back in this order, bkash before nagad.
        assertEquals(listOf("bkash", "nagad"), repo.loadPaymentMethods().map { it.providerCode })
        assertEquals(3, repo.loadBatches().size)
    }

    @Test
    fun registerPayBothWaysAndCachePassesWithReceiptsAndPdfs() = runBlocking {
        val reunion = reunion()
        val tier = reunion.items.first { it.isActive }
        // The name is padded with spaces and the phone is in local 11-digit form; the response
        // carries it normalized, 01700000002 becoming +8801700000002.
        val reg = repo.createRegistration(reunion, false, null, " Farhana Akter ", "01700000002", null, null,
            listOf(RegistrationAttendeeDraft("Farhana Akter", tier.attendeeType, tier.publicId, "M")))
        assertEquals("+8801700000002", reg.contactPhoneNormalized)
        assertTrue(reg.publicId in repo.observeCachedRegistrations().first().map { it.publicId })

        val method = repo.loadPaymentMethods().first()
        // Pays the amount of the tier fee with a proof image and a payer phone in Bengali digits
        // but no transaction id, so the response reports hasProof.
        val proof = repo.submitManualPayment(reg.publicId, method.publicId, tier.feeAmount.toDouble(), null, "০১৭০০০০০০০২",
            null, byteArrayOf(1, 2, 3), "proof.jpg", "image/jpeg")
        assertTrue(proof.hasProof)
        // Reads registrations from apiClient with the saved token to find one that is not yet
        // paid, for a second payment.
        val seminarReg = app.apiClient.getRegistrations(host, app.keystoreProvider.loadSession()!!.token).data.first { it.status != "paid" }
        // This payment carries a transaction id but no file, so hasProof is false.
        val json = repo.submitManualPayment(seminarReg.publicId, method.publicId, 250.0, "TXN-42", null, null, null, null, null)
        assertFalse(json.hasProof)

        // emptyMap() supplies no event data up front; the registrations, passes and payments the
        // sync returns are compared with what it cached.
        val sync = repo.refreshRegistrationsPassesAndPayments(emptyMap())
        val cachedRegs = repo.observeCachedRegistrations().first()
        assertEquals(sync.registrations.map { it.publicId }.toSet(), cachedRegs.map { it.publicId }.toSet())
        // After the sync, the reunion registration paid with proof shows status paid.
        assertEquals("paid", cachedRegs.first { it.publicId == reg.publicId }.status)
        val passes = repo.observeCachedPasses().first()
        assertEquals(sync.passesCount, passes.size)
        val pass = passes.first { it.registrationUlid == reg.publicId }
        // The missing event map was fetched, so the pass carries the start time; approved payments give receipts.
        assertEquals(reunion.startsAt, pass.startsAt)
        assertNotNull(pass.receiptUrl)
        // attendeesJson holds the attendees in serialized form; decoding must give back the same
        // names in the same order.
        assertEquals(reg.attendees.map { it.fullName }, repo.decodeCachedAttendees(cachedRegs.first { it.publicId == reg.publicId }.attendeesJson).map { it.fullName })

        val payment = sync.payments.first { it.registrationUlid == reg.publicId }
        // Both downloads write into the renvovex_pdfs folder of the app cache directory and report
        // their page count.
        val receipt = repo.downloadAndCacheReceiptPdf(payment.publicId, payment.receiptNumber)
        val epass = repo.downloadAndCacheEpassPdf(pass.passUlid, pass.passCode)
        assertEquals(File(app.cacheDir, "renvovex_pdfs"), receipt.file.parentFile)
        // The receipt has one page and the e-pass two.
        assertEquals(1 to 2, receipt.pageCount to epass.pageCount)
        // An A4 page rendered 300 px wide keeps its aspect ratio: black text and QR on white paper.
        val page = app.pdfDocumentHelper.renderPage(epass.file, 0, 300)!!
        // The height follows from the A4 ratio: 300 × 297 / 210 ≈ 424.
        assertEquals(300 to 424, page.width to page.height)
        // getPixels copies the whole bitmap, row by row with a stride of 300, into the array.
        val pixels = IntArray(300 * 424).also { page.getPixels(it, 0, 300, 0, 0, 300, 424) }
        assertTrue(pixels.first() == Color.WHITE && Color.BLACK in pixels)
        val viewUri = app.pdfDocumentHelper.buildViewIntent(epass.file).data!!
        // The URI uses the FileProvider authority, packageName plus .fileprovider, under the
        // renvovex_pdfs path.
        assertEquals("content://${app.packageName}.fileprovider/renvovex_pdfs/${epass.file.name}", viewUri.toString())
        // Reading through the content resolver yields the file's exact bytes, so the URI resolves
        // to the cached file.
        assertTrue(app.contentResolver.openInputStream(viewUri)!!.use { it.readBytes() }.contentEquals(epass.file.readBytes()))
    }

    @Test
    fun profileDirectoryAndConnections() = runBlocking {
        val me = repo.loadMyProfile()!!
        // The city is padded with spaces and the emergency phone is not a phone number; the saved
        // profile shows the city trimmed and the phone kept as given.
        val saved = repo.saveMyProfile(GuestRepository.buildAlumniUpdateRequest(me.fullName, "01700000002", null, null,
            null, null, " Sylhet ", null, null, "not a phone", null, null, null))
        assertEquals("Sylhet" to "not a phone", saved.currentCity to saved.emergencyContactPhone)
        // Even a two-byte upload makes the profile report hasPhoto.
        assertTrue(repo.uploadMyPhoto(byteArrayOf(9, 9), "me.jpg", "image/jpeg").hasPhoto)

        // Bengali digits become the stored +880 form, so a phone search finds the alumnus.
        val rahim = repo.searchDirectory(query = "০১৭১১০০০০০১").data.single()
        // The ULID and message are sent padded with spaces, and the request still comes back as
        // outgoing.
        val request = repo.requestConnectionByAlumniUlid(" ${rahim.publicId} ", " hi ")
        assertEquals("outgoing", request.direction)
        // The only pending incoming request comes from the server data; accepting it returns
        // status accepted.
        val incoming = repo.loadConnections("pending_incoming").data.single()
        assertEquals("accepted", repo.respondToConnection(incoming.publicId, accept = true).status)
        // The outgoing request made above is then cancelled and reported deleted.
        assertTrue(repo.removeOrCancelConnection(request.publicId).deleted)
    }

    @Test
    fun communityPostsCommentsReactionsReportsAndPolls() = runBlocking {
        // An empty post type falls back to general; the body is padded.
        val post = repo.createCommunityPost("", null, "  Hello batch  ")
        assertEquals("general", post.postType)
        // A search on the trimmed body text finds exactly this post.
        assertEquals(post.publicId, repo.loadCommunityPosts(query = "Hello batch").data.single().publicId)
        val comment = repo.createCommunityComment(post.publicId, " Welcome ")
        assertEquals("Welcome", repo.loadCommunityComments(post.publicId).data.single().body)
        // One heart reaction gives a heart count of 1, and removing it clears viewerReaction.
        assertEquals(1, repo.reactToPost(post.publicId, "heart").reactionCounts.heart)
        assertNull(repo.removePostReaction(post.publicId).viewerReaction)
        // A whitespace-only note still produces an open report.
        assertEquals("open", repo.submitModerationReport("comment", comment.publicId, "spam", "  ").status)
        assertTrue(repo.deleteCommunityComment(comment.publicId).deleted)
        assertTrue(repo.deleteCommunityPost(post.publicId).deleted)

        // Picks a poll the user has not voted in, so the first vote is counted.
        val poll = repo.loadPolls().data.first { !it.hasVoted }
        assertTrue(repo.castPollVote(poll.publicId, poll.options.first().publicId, "vote-1").poll.hasVoted)
        // Repeating the call with the same third argument, vote-1, is reported as replayed.
        assertTrue(repo.castPollVote(poll.publicId, poll.options.first().publicId, "vote-1").replayed)
    }

    @Test
    fun galleryAlbumsPhotosAndBitmapsDecodedWithinSizeAndKeptUntilCleared() = runBlocking {
        val album = repo.loadGalleryAlbums().first()
        val photo = repo.loadGalleryPhotos(album.publicId).first()
        val loader = app.galleryMediaLoader
        val bitmap = loader.loadPhotoBitmap(host, photo.publicId, null, maxDimensionPx = 40)!!
        // The 96x64 PNG is halved twice to fit 40 px.
        assertEquals(24 to 16, bitmap.width to bitmap.height)
        // Loading again with the same arguments returns the very same instance from the loader's
        // cache.
        assertSame(bitmap, loader.loadPhotoBitmap(host, photo.publicId, null, maxDimensionPx = 40))
        loader.clearAll()
        // clearAll empties that cache, so the next load decodes a new bitmap.
        assertFalse(bitmap === loader.loadPhotoBitmap(host, photo.publicId, null, maxDimensionPx = 40))
        // A blank photo id yields null.
        assertNull(loader.loadPhotoBitmap(host, " ", null, 40))
    }

    @Test
    fun pushTokenRegisteredWithTheFallbackTokenAndRemoved() = runBlocking {
        // Registration is asked with locale fr, yet the status the server reports says bn.
        val status = app.pushRegistrationHelper.registerNow("fr").getOrThrow()
        val deviceUid = app.keystoreProvider.getOrCreateDeviceUid()
        assertEquals(deviceUid, status.deviceUid)
        assertEquals("bn", status.locale)
        val token = app.keystoreProvider.getLastRegisteredPushToken()!!
        // The saved token has the renvovex-local- prefix, and the server stores that same value
        // under fcm_token for this device.
        assertTrue(token.startsWith("renvovex-local-"))
        assertEquals(token, stub.store.pushTokens[deviceUid]!!["fcm_token"]!!.jsonPrimitive.content)
        // Unregistering also clears the opt-in flag and removes the server's entry.
        assertTrue(app.pushRegistrationHelper.unregisterNow().isSuccess)
        assertFalse(app.keystoreProvider.isPushOptedIn())
        assertNull(stub.store.pushTokens[deviceUid])
    }

    @Test
    fun withoutALiveSessionPrivateCallsFailBeforeTheNetworkWhilePublicReadsWork() = runBlocking {
        val session = app.keystoreProvider.loadSession()!!
        // Marks the saved session as revoked without clearing it.
        app.keystoreProvider.saveSession(session.copy(isDeviceRevoked = true))
        try {
            repo.loadMyProfile()
            fail("a revoked device loaded the profile")
        } catch (e: RenvovexApiException) {
            // The failure surfaces as RenvovexApiException with errorCode UNAUTHENTICATED.
            assertEquals("UNAUTHENTICATED", e.errorCode)
        }
        // Directory search goes out without a token; the stand-in then shows public entries only.
        assertTrue(repo.searchDirectory().data.isNotEmpty())
        // With the session cleared, only the last tenant host remains, and that is enough for a
        // public gallery read returning two albums.
        app.keystoreProvider.clearSession()
        app.keystoreProvider.setLastTenantHost(host)
        assertEquals(2, repo.loadGalleryAlbums().size)
        // Push registration fails when there is no session.
        assertFalse(app.pushRegistrationHelper.registerNow("en").isSuccess)
    }
}
