/*
 * Runs RenvovexApiClient against a local server from StubApiServer, which is started per test
 * instance and stopped after each test. The tests cover the guest path from login through
 * registration, payment, passes and PDFs; the profile, directory, community, poll, gallery, push
 * and support calls; and the volunteer snapshot, offline sync and spot registration. The last test
 * checks that error envelopes surface as RenvovexApiException and that paged responses carry meta.
 * Idempotency keys are reused on purpose, to check replay and duplicate handling.
 */
package com.renvovex.app.data.api

import com.renvovex.app.data.CastVoteRequestDto
import com.renvovex.app.data.ConnectionRequestDto
import com.renvovex.app.data.CreateCommunityCommentRequestDto
import com.renvovex.app.data.CreateCommunityPostRequestDto
import com.renvovex.app.data.CreateModerationReportRequestDto
import com.renvovex.app.data.CreateRegistrationRequestDto
import com.renvovex.app.data.AttendeeInputDto
import com.renvovex.app.data.LoginRequestDto
import com.renvovex.app.data.OfflineOperationInputDto
import com.renvovex.app.data.PushTokenRequestDto
import com.renvovex.app.data.ReactPostRequestDto
import com.renvovex.app.data.RegisterRequestDto
import com.renvovex.app.data.RenvovexApiClient
import com.renvovex.app.data.RenvovexApiException
import com.renvovex.app.data.RespondConnectionRequestDto
import com.renvovex.app.data.SpotAttendeeInputDto
import com.renvovex.app.data.SpotRegistrationRequestDto
import com.renvovex.app.data.SyncOperationsRequestDto
import com.renvovex.app.data.UpsertAlumniRequestDto
import com.renvovex.stubs.server.StubApiServer
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The API client against the stand-in server: one call of each family, errors and paging. */
class RenvovexApiClientTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh server and its data.
     */
    private val stub = StubApiServer.start()
    private val host = stub.hostAndPort
    private val api = RenvovexApiClient()

    @After
    fun tearDown() = stub.stop()

    /**
     * The phone number selects the account: 01700000002 logs in as a guest, and 01700000001
     * unlocks volunteer mode.
     */
    private suspend fun login(phone: String, device: String? = null) =
        api.login(host, LoginRequestDto(identifier = phone, password = "<password>", deviceUid = device))

    /**
     * Checks the first five bytes for the PDF header.
     */
    private fun isPdf(bytes: ByteArray) = bytes.decodeToString(0, 5) == "%PDF-"

    @Test
    fun guestRegistersPaysAndGetsPassesWithPdfs() = runBlocking {
        assertTrue(api.getPublicInstitution(host).qrSigningPublicKey!!.isNotBlank())
        val auth = login("01700000002")
        assertFalse(auth.currentMembership!!.unlocksVolunteerMode)
        assertEquals(auth.user.publicId, api.getAuthMe(host, auth.token).user.publicId)
        val fresh = api.register(host, RegisterRequestDto(fullName = "New Alumnus", phone = "01912345678", password = "secret-123", passwordConfirmation = "secret-123"))
        assertTrue(fresh.token.isNotBlank())

        // Picks an event that has at least one inactive item, which is why an active tier is then
        // chosen explicitly.
        val reunion = api.getPublicEvents(host).first { it.items.isNotEmpty() && it.items.any { i -> !i.isActive } }
        assertTrue(api.getEventSchedule(host, reunion.publicId).isNotEmpty())
        assertTrue(api.getAnnouncements(host, eventUlid = reunion.publicId).first().isPinned)
        assertEquals(1, api.getBatches(host, passingYear = 2010).size)
        val method = api.getPaymentMethods(host).first { it.isActive }

        val tier = reunion.items.first { it.isActive }
        val reg = api.createRegistration(host, auth.token, reunion.publicId, CreateRegistrationRequestDto(
            primaryFullName = "Farhana Akter", contactPhone = "+8801700000002",
            attendees = listOf(AttendeeInputDto(fullName = "Farhana Akter", attendeeType = tier.attendeeType, registrationItemUlid = tier.publicId)),
        ), idempotencyKey = "reg-1")
        // Creation leaves the registration pending payment; later reads are expected to show it
        // paid.
        assertEquals("pending_payment", reg.status)
        val payment = api.submitManualPayment(host, auth.token, reg.publicId, method.publicId, tier.feeAmount.toDouble(), null, null, null,
            byteArrayOf(1, 2, 3), "proof.jpg", "image/jpeg", "pay-1")
        assertEquals("pending", payment.verificationStatus)

        val passes = api.getRegistrationPasses(host, auth.token, reg.publicId)
        // Right after the payment is submitted, the registration is expected to read paid and to
        // carry one v1 pass.
        assertEquals("paid", passes.registrationStatus)
        assertTrue(passes.passes.single().qrPayload.startsWith("v1."))
        val approved = api.getPayments(host, auth.token, registrationUlid = reg.publicId).data.single()
        assertEquals("approved", approved.verificationStatus)
        // Expects two registrations for this event under this account, the new one included.
        assertEquals(2, api.getRegistrations(host, auth.token, eventUlid = reunion.publicId).data.size)
        assertTrue(isPdf(api.downloadReceiptPdf(host, auth.token, approved.publicId)))
        val epass = api.downloadEpassPdf(host, auth.token, passes.passes.single().publicId)
        // /Count 2 is the PDF page-tree count, so the e-pass is expected to have two pages.
        assertTrue(isPdf(epass) && epass.decodeToString().contains("/Count 2"))
        api.logout(host, auth.token)
    }

    @Test
    fun profileDirectoryCommunityPollsGalleryPushAndSupport() = runBlocking {
        val token = login("01700000002").token
        val me = api.getAlumniMe(host, token)!!
        val saved = api.updateAlumniMe(host, token, UpsertAlumniRequestDto(fullName = me.fullName, currentCity = "Sylhet", bioEn = "Hello"))
        assertEquals("Sylhet", saved.currentCity)
        assertTrue(api.uploadMyAlumniPhoto(host, token, byteArrayOf(9, 9), "me.jpg", "image/jpeg").hasPhoto)

        val other = api.getAlumniDirectory(host, token, query = "Sabbir").data.single()
        // The request is seen from the sender's side as outgoing; 468 accepts a different,
        // incoming request.
        val request = api.requestConnection(host, token, ConnectionRequestDto(recipientAlumniUlid = other.publicId))
        assertEquals("outgoing", request.direction)
        val incoming = api.getConnections(host, token, status = "pending_incoming").data.single()
        assertEquals("accepted", api.respondToConnection(host, token, incoming.publicId, RespondConnectionRequestDto("accept")).status)
        assertTrue(api.removeConnection(host, token, request.publicId).deleted)

        val post = api.createCommunityPost(host, token, CreateCommunityPostRequestDto(body = "Hello batch"))
        assertEquals(post.publicId, api.getCommunityPosts(host, token, query = "Hello batch").data.single().publicId)
        val comment = api.createCommunityComment(host, token, post.publicId, CreateCommunityCommentRequestDto("Welcome"))
        assertEquals(1, api.getCommunityPostComments(host, token, post.publicId).data.size)
        assertEquals(1, api.reactToCommunityPost(host, token, post.publicId, ReactPostRequestDto("heart")).reactionCounts.heart)
        // Removing the reaction clears viewerReaction back to null.
        assertNull(api.removeCommunityPostReaction(host, token, post.publicId).viewerReaction)
        assertEquals("open", api.createModerationReport(host, token, CreateModerationReportRequestDto("comment", comment.publicId, "spam")).status)
        assertTrue(api.deleteCommunityComment(host, token, comment.publicId).deleted)
        // Comment deletion returns a deleted flag, while post deletion returns a status string.
        assertEquals("deleted", api.deleteCommunityPost(host, token, post.publicId).status)

        val poll = api.getPolls(host, token).data.first { !it.hasVoted }
        val vote = api.castPollVote(host, token, poll.publicId, CastVoteRequestDto(poll.options.first().publicId), "vote-1")
        assertTrue(vote.poll.hasVoted && !vote.replayed)
        // Sending the same idempotency key vote-1 again is expected to be reported as a replay and
        // not as a second vote.
        assertTrue(api.castPollVote(host, token, poll.publicId, CastVoteRequestDto(poll.options.first().publicId), "vote-1").replayed)

        val album = api.getGalleryAlbums(host).first()
        val photo = api.getGalleryAlbumPhotos(host, album.publicId).first()
        // 0x89 is the first byte of the PNG signature.
        assertEquals(0x89.toByte(), api.downloadGalleryPhotoBytes(host, photo.publicId)[0])

        assertTrue(api.registerPushToken(host, token, PushTokenRequestDto(deviceUid = "android-1", fcmToken = "tok-0123456789abcdef")).isActive)
        api.deletePushToken(host, token, "android-1")

        assertTrue(api.createSupportMessage(host, token, "payment", "Receipt", "Please resend").message.isNotBlank())
        val notice = api.listNotifications(host, token).first()
        assertNotNull(api.markNotificationRead(host, token, notice.publicId).readAt)
        api.markAllNotificationsRead(host, token)
        // markAllNotificationsRead is checked by listing again and requiring every readAt to be
        // set.
        assertTrue(api.listNotifications(host, token).all { it.readAt != null })
    }

    @Test
    fun volunteerSnapshotSyncAndSpotRegistration() = runBlocking {
        // The same device uid is passed at login and to the snapshot; 551 relies on this to revoke
        // that device.
        val auth = login("01700000001", device = "android-vol")
        assertTrue(auth.currentMembership!!.unlocksVolunteerMode)
        val eventId = api.getPublicEvents(host).first().publicId
        val snap = api.getVolunteerSnapshot(host, auth.token, eventId, "android-vol")
        assertTrue(snap.revokedTokenHashes.isNotEmpty())
        // Needs a paid attendee who has not yet checked in and has a QR payload, so that the first
        // check_in can apply.
        val row = snap.attendees.first { it.registrationStatus == "paid" && it.attendanceStatus == "pending" && it.qrPayload != null }
        val token = row.qrPayload!!
        // Verifies locally: the message is the token up to its last dot, and the signature after
        // it is base64url decoded.
        val signer = Ed25519Signer().apply {
            init(false, Ed25519PublicKeyParameters(Base64.getDecoder().decode(snap.qrSigningPublicKey), 0))
            val msg = token.substringBeforeLast('.').toByteArray(); update(msg, 0, msg.size)
        }
        assertTrue(signer.verifySignature(Base64.getUrlDecoder().decode(token.substringAfterLast('.'))))

        // Payload values are converted to JSON: Booleans stay booleans and everything else becomes
        // a string; localSequence is always 1.
        fun op(type: String, attendee: String?, item: String? = null, payload: Map<String, Any>? = null) = OfflineOperationInputDto(
            operationUuid = UUID.randomUUID().toString(), eventUlid = eventId, attendeeUid = attendee, operationType = type,
            distributionItemCode = item, counterCode = "GATE-02", deviceId = "android-vol", localSequence = 1, localTimestamp = "2025-01-01T10:00:00Z",
            payload = payload?.let { p -> buildJsonObject { p.forEach { (k, v) -> put(k, if (v is Boolean) JsonPrimitive(v) else JsonPrimitive(v.toString())) } } },
        )
        val checkedIn = snap.attendees.first { it.attendanceStatus == "checked_in" }
        val unpaid = snap.attendees.first { it.registrationStatus != "paid" }
        // The spot registration uses the temporary id temp-spot-1, which the later distribute_item
        // also references.
        val spot = op("spot_registration", "temp-spot-1", payload = mapOf("primary_full_name" to "Walk In", "contact_phone" to "01811111111",
            "registration_item_ulid" to snap.registrationItems.first { it.isActive }.publicId, "collect_cash_now" to true, "auto_check_in" to true))
        val first = op("check_in", row.attendeeUid, payload = mapOf("qr_payload" to token))
        val ops = listOf(first, op("check_in", checkedIn.attendeeUid), op("check_in", unpaid.attendeeUid), spot, op("distribute_item", "temp-spot-1", "LUNCH"))
        val result = api.syncOperations(host, auth.token, SyncOperationsRequestDto("android-vol", ops), "sync-1")
        // Expected per operation: the valid QR check-in is applied, the already checked-in
        // attendee is conflict-flagged, the unpaid attendee is rejected, and both the spot
        // registration and the distribution under its temporary id are applied.
        assertEquals(listOf("applied", "conflict_flagged", "rejected", "applied", "applied"), result.results.map { it.syncStatus })
        // The server is expected to replace the temporary id with a real attendee uid and to
        // return a registration.
        assertTrue(result.results[3].attendeeUid != "temp-spot-1" && result.results[3].registrationUlid != null)
        val again = api.syncOperations(host, auth.token, SyncOperationsRequestDto("android-vol", listOf(first)), "sync-2")
        // The same operationUuid sent again under a new key counts as a duplicate.
        assertEquals(1, again.duplicateCount)
        // The one conflict comes from the check-in flagged above.
        assertEquals(1, api.getSyncConflicts(host, auth.token, eventId).size)

        val online = api.createSpotRegistration(host, auth.token, eventId, SpotRegistrationRequestDto(primaryFullName = "Cash Guest",
            contactPhone = "+8801822222222", attendees = listOf(SpotAttendeeInputDto(fullName = "Cash Guest", registrationItemUlid = snap.registrationItems.first { it.isActive }.publicId)),
        ), "spot-${UUID.randomUUID()}")
        assertEquals("paid", online.status)
        assertTrue(online.issuedPasses.single().qrPayload.startsWith("v1."))
    }

    @Test
    fun errorEnvelopeBecomesExceptionAndPagesCarryMeta() = runBlocking {
        // A wrong password must throw, carrying the HTTP status and the error code from the
        // envelope.
        try {
            api.login(host, LoginRequestDto(identifier = "01700000002", password = "wrong"))
            fail("login with a wrong password succeeded")
        } catch (e: RenvovexApiException) {
            assertEquals(401, e.statusCode)
            assertEquals("INVALID_CREDENTIALS", e.errorCode)
        }
        val auth = login("01700000001", device = "android-lost")
        // The device is revoked after login, so the token is valid but the snapshot call must fail
        // with isDeviceRevoked.
        stub.revokeDevice("android-lost")
        try {
            api.getVolunteerSnapshot(host, auth.token, api.getPublicEvents(host).first().publicId, "android-lost")
            fail("revoked device got a snapshot")
        } catch (e: RenvovexApiException) {
            assertTrue(e.isDeviceRevoked)
        }

        val guest = login("01700000002").token
        // Page 3 of 10 per page is the last page and holds 3 items, which implies 23 directory
        // entries in all for this viewer.
        val page = api.getAlumniDirectory(host, guest, page = 3, perPage = 10)
        assertEquals(3, page.meta!!.currentPage)
        assertEquals(3, page.meta!!.lastPage)
        assertEquals(3, page.data.size)
    }
}
