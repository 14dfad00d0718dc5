/*
 * Acts as the guest-facing data layer: it reads the device session from the keystore provider,
 * calls the Renvovex API through the API client, and mirrors schedules, announcements,
 * registrations and passes into the Room offline database so the UI can observe cached rows. Most
 * remote calls first resolve either an active session (host plus token) or just a tenant host. The
 * refresh methods fetch from the server, map the DTOs to cache entities with one shared timestamp,
 * and write them inside a single Room transaction. Companion functions hold the pure request
 * building, normalisation, mapping and display formatting, which can be used without a repository
 * instance.
 */
package com.renvovex.app.data

import androidx.room.withTransaction
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.GuestAnnouncementCacheEntity
import com.renvovex.app.core.GuestPassCacheEntity
import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.core.GuestScheduleCacheEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.core.StoredAuthSession
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer

/**
 * Holds no mutable state of its own, so every call reads the session from the keystore provider
 * afresh. Each remote method is a suspend function that throws whatever the API client throws,
 * except where a step is wrapped in runCatchingExceptRevoked.
 */
class GuestRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    val database: RenvovexOfflineDatabase,
    private val apiClient: RenvovexApiClient,
    private val pdfDocumentHelper: PdfDocumentHelper
) {

    /**
     * These four expose the DAOs' observable queries directly; the refresh methods below are what
     * write the rows these streams emit.
     */
    fun observeCachedRegistrations() = database.guestRegistrationCacheDao().observeAll()
    fun observeCachedPasses() = database.guestPassCacheDao().observeAll()
    fun observeCachedSchedule(eventUlid: String) = database.guestScheduleCacheDao().observeForEvent(eventUlid)
    fun observeCachedAnnouncements() = database.guestAnnouncementCacheDao().observeAll()

    /**
     * Any decode failure, such as malformed or truncated JSON in a cached row, yields an empty
     * list rather than an exception, so a corrupt cache entry shows as a registration with no
     * attendees.
     */
    fun decodeCachedAttendees(attendeesJson: String): List<EventAttendeeDto> = try {
        apiClient.json.decodeFromString(ListSerializer(EventAttendeeDto.serializer()), attendeesJson)
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Needs only a tenant host, not a signed-in session, so it also works for a guest without a
     * token.
     */
    suspend fun loadBatches(): List<BatchSummaryDto> {
        val host = requireTenantHost()
        return apiClient.getBatches(host)
    }

    suspend fun loadPaymentMethods(): List<PaymentMethodSummaryDto> {
        val host = requireTenantHost()
        // Inactive payment methods are dropped on the client, so callers only ever see methods
        // flagged isActive.
        return apiClient.getPaymentMethods(host).filter { it.isActive }
    }

    suspend fun refreshSchedule(eventUlid: String): List<EventScheduleItemDto> {
        val host = requireTenantHost()
        val items = apiClient.getEventSchedule(host, eventUlid)
        
        // One timestamp is taken for the whole batch, so every row from this refresh carries the
        // same cachedAtEpochMs.
        val now = System.currentTimeMillis()
        val entities = items.map { item ->
            GuestScheduleCacheEntity(
                publicId = item.publicId,
                eventUlid = item.eventUlid,
                titleBn = item.titleBn,
                titleEn = item.titleEn,
                descriptionBn = item.descriptionBn,
                descriptionEn = item.descriptionEn,
                venueHall = item.venueHall,
                speakerOrLead = item.speakerOrLead,
                startsAtIso = item.startsAt,
                endsAtIso = item.endsAt,
                sortOrder = item.sortOrder,
                isPublished = item.isPublished,
                cachedAtEpochMs = now
            )
        }
        
        // Room's withTransaction commits the replacement for this event as one unit, so observers
        // of the schedule stream never see a half-written list; if the block throws, the
        // transaction rolls back.
        database.withTransaction { replaceSchedule(eventUlid, entities) }
        return items
    }

    /**
     * Both filters are optional and passed straight through; with both null the server decides the
     * scope of the returned announcements.
     */
    suspend fun refreshAnnouncements(eventUlid: String? = null, batchUlid: String? = null): List<AnnouncementDto> {
        val host = requireTenantHost()
        val items = apiClient.getAnnouncements(host, eventUlid, batchUlid)
        
        val now = System.currentTimeMillis()
        val entities = items.map { ann ->
            GuestAnnouncementCacheEntity(
                publicId = ann.publicId,
                eventUlid = ann.eventUlid,
                batchUlid = ann.batchUlid,
                titleBn = ann.titleBn,
                titleEn = ann.titleEn,
                bodyBn = ann.bodyBn,
                bodyEn = ann.bodyEn,
                priority = ann.priority,
                isPinned = ann.isPinned,
                isPublished = ann.isPublished,
                publishedAtIso = ann.publishedAt,
                authorName = ann.authorName,
                cachedAtEpochMs = now
            )
        }
        
        // The replacement runs in one transaction, so the announcements stream switches from the
        // old set to the new set in a single step.
        database.withTransaction { replaceAnnouncements(entities) }
        return items
    }

    /**
     * Refreshes registrations, passes, and payments from the server and caches them in one transaction.
     */
    suspend fun refreshRegistrationsPassesAndPayments(
        eventsByUlid: Map<String, EventSummaryDto>
    ): GuestPassesAndPaymentsSyncResult {
        // Throws the 401 RenvovexApiException when there is no usable session, before any network
        // call is made.
        val session = requireActiveSession()

        // Only the first page of 50 registrations is requested, and unlike the later calls this
        // one is not wrapped, so any failure here aborts the whole sync with nothing written.
        val registrationsPage =
            apiClient.getRegistrations(session.tenantHost, session.token, perPage = 50)
        val registrationsData = registrationsPage.data

        // A failed payments call becomes null and the sync carries on without receipt links; only
        // a revoked device stops it.
        val paymentsPage = runCatchingExceptRevoked {
            apiClient.getPayments(session.tenantHost, session.token, perPage = 100)
        }
        // The caller's map is copied so that events fetched here can be merged in without changing
        // the caller's map.
        val mutableEventsByUlid = eventsByUlid.toMutableMap()
        val uniqueEventUlids = registrationsData.map { it.eventUlid }.distinct()
        // The public events list is fetched only when at least one registration points to an event
        // missing from the map; if that fetch fails, titles and start times fall back as described
        // below.
        if (uniqueEventUlids.any { it !in mutableEventsByUlid }) {
            val fetchedEvents = runCatchingExceptRevoked { apiClient.getPublicEvents(session.tenantHost) }
            if (fetchedEvents != null) {
                mutableEventsByUlid.putAll(fetchedEvents.associateBy { it.publicId })
            }
        }
        // A null page, from a failed payments call, becomes an empty list, which leaves the
        // receipt map empty.
        val paymentsData = paymentsPage?.data.orEmpty()

        // Only approved payments with a non-blank receipt URL qualify; associate keeps the last
        // entry per registrationUlid, so if two approved payments share a registration, the one
        // later in the list supplies the receipt.
        val paymentReceiptMap: Map<String, String> = paymentsData
            .filter { it.verificationStatus == "approved" && !it.receiptPdfUrl.isNullOrBlank() }
            .associate { it.registrationUlid to it.receiptPdfUrl!! }
        val syncNow = System.currentTimeMillis()

        // Attendees are stored as a JSON string using the same serializer that
        // decodeCachedAttendees reads back.
        val mappedRegistrations = registrationsData.map { reg ->
            mapRegistrationToEntity(
                reg = reg,
                attendeesJson = apiClient.json.encodeToString(
                    ListSerializer(EventAttendeeDto.serializer()),
                    reg.attendees
                ),
                cachedAtEpochMs = syncNow
            )
        }

        val mappedPasses = mutableListOf<GuestPassCacheEntity>()
        registrationsData.forEach { reg ->
            val event = mutableEventsByUlid[reg.eventUlid]
            val receiptUrl = paymentReceiptMap[reg.publicId]

            // Unpaid registrations without passes are not looked up on the server.
            val passes = when {
                // For example, status "pending" with no issued passes makes no request and yields
                // an empty list, while "pending" with two issued passes, or any "paid" or
                // "partially_paid" registration, asks the server; if that call fails, the passes
                // embedded in the registration are used instead.
                reg.status != "paid" && reg.status != "partially_paid" && reg.issuedPasses.isEmpty() ->
                    reg.issuedPasses
                else ->
                    runCatchingExceptRevoked {
                        apiClient.getRegistrationPasses(
                            session.tenantHost,
                            session.token,
                            reg.publicId
                        ).passes
                    } ?: reg.issuedPasses
            }
            // Blank titles on the registration fall back to the event map, and then to an empty
            // string when the event is unknown.
            val eventTitleBn = reg.eventTitleBn.ifBlank { event?.titleBn.orEmpty() }
            val eventTitleEn = reg.eventTitleEn.ifBlank { event?.titleEn.orEmpty() }

            passes.forEach { pass ->
                mappedPasses.add(
                    mapPassToEntity(
                        pass = pass,
                        eventTitleBn = eventTitleBn,
                        eventTitleEn = eventTitleEn,
                        startsAt = event?.startsAt,
                        receiptUrl = receiptUrl,
                        cachedAtEpochMs = syncNow
                    )
                )
            }
        }

        // Registrations and passes are replaced together in one transaction, so the cache never
        // holds passes from one sync beside registrations from another.
        database.withTransaction { replaceRegistrationsAndPasses(mappedRegistrations, mappedPasses) }

        // passesCount is the number of pass rows cached, across all registrations.
        return GuestPassesAndPaymentsSyncResult(
            registrations = registrationsData,
            payments = paymentsData,
            passesCount = mappedPasses.size
        )
    }

    /**
     * Turns any failure into null, except a RenvovexApiException flagged isDeviceRevoked, which is
     * rethrown so a revoked device aborts the whole sync. It is inline so the block can call
     * suspend functions of the enclosing coroutine.
     */
    private inline fun <T> runCatchingExceptRevoked(block: () -> T): T? =
        try {
            // The block runs inline in the caller, so a suspend call inside it suspends the
            // enclosing coroutine.
            block()
        } catch (ex: RenvovexApiException) {
            // The specific exception type is caught before the generic one, so a revoked-device
            // error reaches this check instead of being swallowed below.
            if (ex.isDeviceRevoked) {
                throw ex
            }
            null
        } catch (e: Exception) {
            null
        }

    /**
     * Posts one registration, then caches the returned registration and its issued passes locally,
     * so the UI shows them without waiting for a full refresh.
     */
    suspend fun createRegistration(
        event: EventSummaryDto,
        isProxy: Boolean,
        batchUlid: String?,
        primaryFullName: String,
        rawContactPhone: String,
        contactEmail: String?,
        notes: String?,
        attendees: List<RegistrationAttendeeDraft>
    ): RegistrationSummaryDto {
        // The session check happens before request building, so a signed-out user gets the 401
        // error even if the form input is also invalid.
        val session = requireActiveSession()
        // Validation in buildRegistrationRequest throws IllegalArgumentException before any
        // network call when the name or attendees are missing.
        val request = buildRegistrationRequest(
            isProxy = isProxy,
            batchUlid = batchUlid,
            primaryFullName = primaryFullName,
            rawContactPhone = rawContactPhone,
            contactEmail = contactEmail,
            notes = notes,
            attendees = attendees
        )

        // Each call creates a fresh random key with the "reg-" prefix, sent with this single
        // create request.
        val idempotencyKey = "reg-${UUID.randomUUID()}"
        
        val registration = apiClient.createRegistration(
            tenantHost = session.tenantHost,
            token = session.token,
            eventUlid = event.publicId,
            request = request,
            idempotencyKey = idempotencyKey
        )
        
        val now = System.currentTimeMillis()
        val entity = mapRegistrationToEntity(
            reg = registration,
            attendeesJson = apiClient.json.encodeToString(
                ListSerializer(EventAttendeeDto.serializer()),
                registration.attendees
            ),
            cachedAtEpochMs = now
        )
        // Only passes embedded in the create response are cached here; receiptUrl is null because
        // no payment exists yet for a new registration.
        val newPasses = registration.issuedPasses.map { pass ->
            mapPassToEntity(
                pass = pass,
                eventTitleBn = if (registration.eventTitleBn.isNotBlank()) registration.eventTitleBn else event.titleBn,
                eventTitleEn = if (registration.eventTitleEn.isNotBlank()) registration.eventTitleEn else event.titleEn,
                startsAt = event.startsAt,
                receiptUrl = null,
                cachedAtEpochMs = now
            )
        }
        
        // The new registration row and its passes are written in one transaction.
        database.withTransaction { createRegistrationRows(entity, newPasses) }

        return registration
    }

    /**
     * Sends a manual payment claim with optional proof image, returning the server's summary;
     * nothing is written to the local cache here.
     */
    suspend fun submitManualPayment(
        registrationUlid: String,
        paymentMethodUlid: String,
        amount: Double,
        transactionReference: String?,
        rawPayerPhone: String?,
        notes: String?,
        proofImageBytes: ByteArray?,
        proofFileName: String?,
        proofMimeType: String?
    ): PaymentTransactionSummaryDto {
        val session = requireActiveSession()
        // The phone is trimmed, then a blank or null value becomes null; otherwise tryNormalize is
        // tried and the trimmed input is kept when it returns null. For example, "   " sends no
        // payer phone at all.
        val normalizedPayer = rawPayerPhone?.trim().takeIf { it?.isNotEmpty() == true }?.let {
            BdPhoneNormalizer.tryNormalize(it) ?: it
        }
        // Each submission gets its own random key with the "pay-" prefix.
        return apiClient.submitManualPayment(
            tenantHost = session.tenantHost,
            token = session.token,
            registrationUlid = registrationUlid,
            paymentMethodUlid = paymentMethodUlid,
            amount = amount,
            transactionReference = transactionReference,
            payerPhone = normalizedPayer,
            notes = notes,
            proofImageBytes = proofImageBytes,
            proofFileName = proofFileName,
            proofMimeType = proofMimeType,
            idempotencyKey = "pay-${UUID.randomUUID()}"
        )
    }

    suspend fun loadMyProfile(): AlumniProfileSummaryDto? {
        val session = requireActiveSession()
        return apiClient.getAlumniMe(session.tenantHost, session.token)
    }

    suspend fun saveMyProfile(request: UpsertAlumniRequestDto): AlumniProfileSummaryDto {
        val session = requireActiveSession()
        return apiClient.updateAlumniMe(session.tenantHost, session.token, request)
    }

    suspend fun uploadMyPhoto(bytes: ByteArray, fileName: String, mimeType: String): AlumniProfileSummaryDto {
        val session = requireActiveSession()
        return apiClient.uploadMyAlumniPhoto(session.tenantHost, session.token, bytes, fileName, mimeType)
    }

    suspend fun searchDirectory(
        query: String? = null,
        batchUlid: String? = null,
        city: String? = null,
        profession: String? = null,
        bloodGroup: String? = null,
        page: Int = 1
    ): PaginatedDataEnvelope<List<AlumniDirectoryEntryDto>> {
        // Unlike most methods this one works without a session: the host falls back to
        // lastTenantHost, and the token is dropped when the device is revoked or the token is
        // blank, so the request goes out with a null token.
        val session = keystoreProvider.loadSession()
        val host = session?.tenantHost ?: keystoreProvider.lastTenantHost
        val token = session?.takeIf { !it.isDeviceRevoked }?.token?.takeIf { it.isNotBlank() }
        // A query that normalises to an empty string is sent as null, so whitespace-only input
        // means no text filter.
        val directoryQuery = query?.let { normalizeDirectorySearchQuery(it) }?.takeIf { it.isNotBlank() }
        return apiClient.getAlumniDirectory(
            tenantHost = host,
            token = token,
            query = directoryQuery,
            batchUlid = batchUlid,
            city = city,
            profession = profession,
            bloodGroup = bloodGroup,
            page = page,
            perPage = 25
        )
    }

    /**
     * Gallery reads need only a tenant host, like the schedule and announcement refreshes.
     */
    suspend fun loadGalleryAlbums(eventUlid: String? = null): List<GalleryAlbumDto> {
        val host = requireTenantHost()
        return apiClient.getGalleryAlbums(host, eventUlid)
    }

    suspend fun loadGalleryPhotos(albumUlid: String): List<GalleryPhotoDto> {
        val host = requireTenantHost()
        return apiClient.getGalleryAlbumPhotos(host, albumUlid)
    }

    suspend fun loadCommunityPosts(
        postType: String? = null,
        batchUlid: String? = null,
        eventUlid: String? = null,
        query: String? = null,
        page: Int = 1
    ): PaginatedDataEnvelope<List<CommunityPostDto>> {
        // Community reads require a signed-in session, unlike the gallery and directory calls.
        val session = requireActiveSession()
        return apiClient.getCommunityPosts(
            session.tenantHost,
            session.token,
            postType,
            batchUlid,
            eventUlid,
            query = query,
            page = page,
            perPage = 20
        )
    }

    suspend fun createCommunityPost(
        postType: String,
        title: String?,
        body: String,
        batchUlid: String? = null,
        eventUlid: String? = null
    ): CommunityPostDto {
        val session = requireActiveSession()
        // The body is trimmed before the check, so whitespace-only text fails with
        // IllegalArgumentException and no request is sent.
        val cleanBody = body.trim()
        require(cleanBody.isNotEmpty()) { "Post body cannot be empty." }
        return apiClient.createCommunityPost(
            session.tenantHost,
            session.token,
            CreateCommunityPostRequestDto(
                postType = postType.ifBlank { "general" },
                title = title?.trim()?.takeIf { it.isNotEmpty() },
                body = cleanBody,
                batchUlid = batchUlid?.trim()?.takeIf { it.isNotEmpty() },
                eventUlid = eventUlid?.trim()?.takeIf { it.isNotEmpty() }
            )
        )
    }

    suspend fun deleteCommunityPost(postUlid: String): CommunityDeleteResultDto {
        val session = requireActiveSession()
        return apiClient.deleteCommunityPost(session.tenantHost, session.token, postUlid)
    }

    suspend fun loadCommunityComments(postUlid: String, page: Int = 1): PaginatedDataEnvelope<List<CommunityCommentDto>> {
        val session = requireActiveSession()
        return apiClient.getCommunityPostComments(session.tenantHost, session.token, postUlid, page = page, perPage = 30)
    }

    suspend fun createCommunityComment(postUlid: String, body: String): CommunityCommentDto {
        val session = requireActiveSession()
        // Same trimming rule as posts: whitespace-only comments are rejected locally.
        val cleanBody = body.trim()
        require(cleanBody.isNotEmpty()) { "Comment body cannot be empty." }
        return apiClient.createCommunityComment(
            session.tenantHost,
            session.token,
            postUlid,
            CreateCommunityCommentRequestDto(body = cleanBody)
        )
    }

    suspend fun deleteCommunityComment(commentUlid: String): CommunityDeleteResultDto {
        val session = requireActiveSession()
        return apiClient.deleteCommunityComment(session.tenantHost, session.token, commentUlid)
    }

    suspend fun reactToPost(postUlid: String, reactionType: String): ReactionSummaryDto {
        val session = requireActiveSession()
        return apiClient.reactToCommunityPost(
            session.tenantHost,
            session.token,
            postUlid,
            ReactPostRequestDto(reactionType = reactionType)
        )
    }

    suspend fun removePostReaction(postUlid: String): ReactionSummaryDto {
        val session = requireActiveSession()
        return apiClient.removeCommunityPostReaction(session.tenantHost, session.token, postUlid)
    }

    suspend fun submitModerationReport(
        targetType: String,
        targetUlid: String,
        reasonCode: String,
        details: String?
    ): ModerationReportDto {
        val session = requireActiveSession()
        return apiClient.createModerationReport(
            session.tenantHost,
            session.token,
            CreateModerationReportRequestDto(
                targetType = targetType,
                targetUlid = targetUlid,
                reasonCode = reasonCode,
                details = details?.trim()?.takeIf { it.isNotEmpty() }
            )
        )
    }

    suspend fun loadConnections(status: String = "all", page: Int = 1): PaginatedDataEnvelope<List<AlumniConnectionDto>> {
        val session = requireActiveSession()
        return apiClient.getConnections(session.tenantHost, session.token, status, page, 30)
    }

    suspend fun requestConnectionByAlumniUlid(
        recipientAlumniUlid: String,
        note: String? = null
    ): AlumniConnectionDto {
        val session = requireActiveSession()
        // The blank check runs after the session check, and the ULID is trimmed before sending.
        require(recipientAlumniUlid.isNotBlank()) { "Recipient alumni ULID is required." }
        return apiClient.requestConnection(
            session.tenantHost,
            session.token,
            ConnectionRequestDto(
                recipientAlumniUlid = recipientAlumniUlid.trim(),
                note = note?.trim()?.takeIf { it.isNotEmpty() }
            )
        )
    }

    suspend fun respondToConnection(connectionUlid: String, accept: Boolean): AlumniConnectionDto {
        val session = requireActiveSession()
        return apiClient.respondToConnection(
            session.tenantHost,
            session.token,
            connectionUlid,
            RespondConnectionRequestDto(action = if (accept) "accept" else "decline")
        )
    }

    suspend fun removeOrCancelConnection(connectionUlid: String): CommunityDeleteResultDto {
        val session = requireActiveSession()
        return apiClient.removeConnection(session.tenantHost, session.token, connectionUlid)
    }

    suspend fun loadPolls(status: String = "open", pollType: String? = null, page: Int = 1): PaginatedDataEnvelope<List<PollSummaryDto>> {
        val session = requireActiveSession()
        return apiClient.getPolls(session.tenantHost, session.token, status, pollType = pollType, page = page, perPage = 25)
    }

    /**
     * The idempotency key comes from the caller, so a retried vote can reuse the same key, unlike
     * the registration and payment methods, which create their own.
     */
    suspend fun castPollVote(pollUlid: String, optionUlid: String, idempotencyKey: String): CastVoteResultDto {
        val session = requireActiveSession()
        return apiClient.castPollVote(
            session.tenantHost,
            session.token,
            pollUlid,
            CastVoteRequestDto(optionUlid = optionUlid),
            idempotencyKey
        )
    }

    suspend fun downloadAndCacheReceiptPdf(paymentUlid: String, receiptNumber: String): CachedPdfDocument {
        val session = requireActiveSession()
        val bytes = apiClient.downloadReceiptPdf(session.tenantHost, session.token, paymentUlid)
        // The file name combines receipt number and payment ULID, so downloading the same receipt
        // again targets the same cache file name.
        val fileName = "receipt-$receiptNumber-$paymentUlid.pdf"
        val file = pdfDocumentHelper.savePdfBytesToCache(fileName, bytes)
        // The page count is read from the saved file, so the returned document reflects what was
        // actually written.
        val pageCount = pdfDocumentHelper.getPageCount(file)
        return CachedPdfDocument(title = "Receipt $receiptNumber", file = file, pageCount = pageCount)
    }

    suspend fun downloadAndCacheEpassPdf(passUlid: String, passCode: String): CachedPdfDocument {
        val session = requireActiveSession()
        val bytes = apiClient.downloadEpassPdf(session.tenantHost, session.token, passUlid)
        // The same naming scheme as receipts, built from pass code and pass ULID.
        val fileName = "epass-$passCode-$passUlid.pdf"
        val file = pdfDocumentHelper.savePdfBytesToCache(fileName, bytes)
        val pageCount = pdfDocumentHelper.getPageCount(file)
        return CachedPdfDocument(title = "E-Pass $passCode", file = file, pageCount = pageCount)
    }

    /**
     * Picks the session's host when it is non-blank and otherwise lastTenantHost; it checks
     * neither revocation nor token, so it never throws for a signed-out user.
     */
    private fun requireTenantHost(): String {
        return keystoreProvider.loadSession()?.tenantHost?.takeIf { it.isNotBlank() }
            ?: keystoreProvider.lastTenantHost
    }

    /**
     * Central gate for authenticated calls: a missing session, a revoked device or a null or blank
     * token all raise the same 401 "UNAUTHENTICATED" exception.
     */
    private fun requireActiveSession(): StoredAuthSession {
        val session = keystoreProvider.loadSession()
        if (session == null || session.isDeviceRevoked || session.token.isNullOrBlank()) {
            throw RenvovexApiException(401, "UNAUTHENTICATED", "Please sign in first.")
        }
        return session
    }

    companion object {
        /**
         * Pure builder that validates and cleans the registration form; it touches no network or
         * database, so it can be tested without a repository.
         */
        fun buildRegistrationRequest(
            isProxy: Boolean,
            batchUlid: String?,
            primaryFullName: String,
            rawContactPhone: String,
            contactEmail: String?,
            notes: String?,
            attendees: List<RegistrationAttendeeDraft>
        ): CreateRegistrationRequestDto {
            require(primaryFullName.trim().isNotEmpty()) { "Primary full name is required." }
            require(attendees.isNotEmpty()) { "At least one attendee is required." }
            // The contact phone goes through the strict normalize, not tryNormalize, so it keeps
            // no raw fallback as the payer phone does.
            val contactPhoneNormalized = BdPhoneNormalizer.normalize(rawContactPhone)
            
            // The third parameter of the DTO is passed positionally as null, between the named
            // batchUlid and primaryFullName.
            return CreateRegistrationRequestDto(
                isProxy = isProxy,
                batchUlid = batchUlid?.trim()?.takeIf { it.isNotEmpty() },
                null,
                primaryFullName = primaryFullName.trim(),
                contactPhone = contactPhoneNormalized,
                contactEmail = contactEmail?.trim()?.takeIf { it.isNotEmpty() },
                notes = notes?.trim()?.takeIf { it.isNotEmpty() },
                attendees = attendees.map {
                    // The check runs inside map, so the first attendee with a blank name stops the
                    // build before any later attendee is processed.
                    require(it.fullName.trim().isNotEmpty()) { "Attendee name is required." }
                    // A blank T-shirt size becomes null, while a missing or blank food preference
                    // becomes "standard".
                    AttendeeInputDto(
                        fullName = it.fullName.trim(),
                        attendeeType = it.attendeeType,
                        registrationItemUlid = it.registrationItemUlid,
                        tShirtSize = it.tShirtSize?.takeIf { size -> size.isNotBlank() },
                        foodPreference = it.foodPreference?.takeIf { pref -> pref.isNotBlank() } ?: "standard"
                    )
                }
            )
        }

        /**
         * Builds the profile update with the same trim-to-null cleaning for each optional text
         * field.
         */
        fun buildAlumniUpdateRequest(
            fullName: String,
            rawPhone: String?,
            email: String?,
            batchUlid: String?,
            profession: String?,
            organization: String?,
            currentCity: String?,
            currentCountry: String?,
            bloodGroup: String?,
            rawEmergencyPhone: String?,
            tShirtSize: String?,
            bioBn: String?,
            bioEn: String?,
            directoryVisibility: String = "institution_members",
            bloodGroupVisibility: String = "private",
            emergencyContactVisibility: String = "private"
        ): UpsertAlumniRequestDto {
            // Only the full name is mandatory; every other field may be null.
            require(fullName.trim().isNotEmpty()) { "Full name is required." }
            return UpsertAlumniRequestDto(
                batchUlid = batchUlid?.trim()?.takeIf { it.isNotEmpty() },
                fullName = fullName.trim(),
                phone = rawPhone?.trim()?.takeIf { it.isNotEmpty() }?.let { BdPhoneNormalizer.normalize(it) },
                email = email?.trim()?.takeIf { it.isNotEmpty() },
                profession = profession?.trim()?.takeIf { it.isNotEmpty() },
                organization = organization?.trim()?.takeIf { it.isNotEmpty() },
                currentCity = currentCity?.trim()?.takeIf { it.isNotEmpty() },
                currentCountry = currentCountry?.trim()?.takeIf { it.isNotEmpty() },
                bloodGroup = bloodGroup?.trim()?.takeIf { it.isNotEmpty() },
                emergencyContactPhone = rawEmergencyPhone?.trim()?.takeIf { it.isNotEmpty() }
                    ?.let { BdPhoneNormalizer.tryNormalize(it) ?: it },
                tShirtSize = tShirtSize?.trim()?.takeIf { it.isNotEmpty() },
                bioBn = bioBn?.trim()?.takeIf { it.isNotEmpty() },
                bioEn = bioEn?.trim()?.takeIf { it.isNotEmpty() },
                directoryVisibility = directoryVisibility.ifBlank { "institution_members" },
                bloodGroupVisibility = bloodGroupVisibility.ifBlank { "private" },
                emergencyContactVisibility = emergencyContactVisibility.ifBlank { "private" }
            )
        }

        /**
         * Turns a free-text directory query into either a normalised phone number, a phone-style
         * search term, or the trimmed text unchanged.
         */
        fun normalizeDirectorySearchQuery(rawQuery: String): String {
            val trimmed = rawQuery.trim()
            // Empty input returns "" at once, which searchDirectory then sends as no query.
            if (trimmed.isEmpty()) return ""
            // A full phone number that tryNormalize accepts wins outright and skips the looser
            // check below.
            BdPhoneNormalizer.tryNormalize(trimmed)?.let { return it }

            val asciiOnly = BdPhoneNormalizer.toAsciiDigits(trimmed)
            // The text counts as phone-like only if, after toAsciiDigits, each character is a
            // digit, '+', '-', space or parenthesis and at least one digit is present; for example
            // "Dhaka" fails and "---" fails for lack of a digit.
            val looksLikePhone = asciiOnly.all { ch ->
                ch.isDigit() || ch in setOf('+', '-', ' ', '(', ')')
            } && asciiOnly.any { it.isDigit() }

            return if (looksLikePhone) {
                // The trimmed original, not the ASCII-converted copy, is handed to
                // normalizeSearchTerm.
                BdPhoneNormalizer.normalizeSearchTerm(trimmed)
            } else {
                trimmed
            }
        }

        /**
         * Copies a registration DTO into its cache row; the batch names are null when the DTO has
         * no batch.
         */
        fun mapRegistrationToEntity(
            reg: RegistrationSummaryDto,
            attendeesJson: String,
            cachedAtEpochMs: Long
        ) = GuestRegistrationCacheEntity(
            publicId = reg.publicId,
            registrationNumber = reg.registrationNumber,
            eventUlid = reg.eventUlid,
            eventTitleBn = reg.eventTitleBn,
            eventTitleEn = reg.eventTitleEn,
            registrationChannel = reg.registrationChannel,
            isProxy = reg.isProxy,
            primaryFullName = reg.primaryFullName,
            contactPhoneNormalized = reg.contactPhoneNormalized,
            batchNameBn = reg.batch?.nameBn,
            batchNameEn = reg.batch?.nameEn,
            status = reg.status,
            totalAmount = reg.totalAmount,
            paidAmount = reg.paidAmount,
            currency = reg.currency,
            registeredAtIso = reg.registeredAt,
            attendeesJson = attendeesJson,
            cachedAtEpochMs = cachedAtEpochMs
        )

        /**
         * Copies a pass DTO into its cache row, with titles, start time and receipt URL supplied
         * by the caller because the pass DTO does not carry them.
         */
        fun mapPassToEntity(
            pass: AttendeePassSummaryDto,
            eventTitleBn: String,
            eventTitleEn: String,
            startsAt: String?,
            receiptUrl: String?,
            cachedAtEpochMs: Long
        ) = GuestPassCacheEntity(
            passUlid = pass.publicId,
            registrationUlid = pass.registrationUlid,
            registrationNumber = pass.registrationNumber,
            eventUlid = pass.eventUlid,
            attendeeUid = pass.attendeeUid,
            attendeeName = pass.attendeeName,
            attendeeType = pass.attendeeType,
            tShirtSize = pass.tShirtSize,
            passCode = pass.passNumber,
            qrPayload = pass.qrPayload,
            status = pass.status,
            eventTitleBn = eventTitleBn,
            eventTitleEn = eventTitleEn,
            startsAt = startsAt,
            receiptUrl = receiptUrl,
            epassUrl = pass.epassPdfUrl ?: "/api/v1/passes/${pass.publicId}/epass.pdf",
            cachedAtEpochMs = cachedAtEpochMs
        )

        /**
         * Unknown filter values, including "all", return the list unchanged.
         */
        fun filterConnections(connections: List<AlumniConnectionDto>, filter: String): List<AlumniConnectionDto> =
            when (filter) {
                "accepted" -> connections.filter { it.status == "accepted" }
                "pending_outgoing" -> connections.filter { it.status == "pending" && it.direction == "outgoing" }
                "pending_incoming" -> connections.filter { it.status == "pending" && it.direction == "incoming" }
                else -> connections
            }

        /**
         * Joins batch, role and location into one subtitle with " • ", leaving out parts that are
         * missing or blank; with nothing available it returns "".
         */
        fun formatCounterpartSubtitle(
            counterpart: ConnectionCounterpartDto,
            isBn: Boolean
        ): String {
            // The preferred language's batch name is tried first, then the other one.
            val batchLabel = if (isBn) {
                counterpart.batchNameBn ?: counterpart.batchNameEn
            } else {
                counterpart.batchNameEn ?: counterpart.batchNameBn
            }
            // For example, batch "Batch 10" with passing year 2010 gives "Batch 10 (2010)"; a
            // blank label with a year gives just "2010".
            val batchYear = when {
                !batchLabel.isNullOrBlank() && counterpart.passingYear != null ->
                    "$batchLabel (${counterpart.passingYear})"
                !batchLabel.isNullOrBlank() -> batchLabel
                counterpart.passingYear != null -> counterpart.passingYear.toString()
                else -> null
            }
            // Profession and organisation are trimmed and joined with " • "; with both missing,
            // role becomes null and is skipped.
            val role = listOf(
                counterpart.profession?.trim()?.takeIf { it.isNotEmpty() },
                counterpart.organization?.trim()?.takeIf { it.isNotEmpty() }
            ).filterNotNull().joinToString(" • ").takeIf { it.isNotEmpty() }
            val location = listOf(
                counterpart.currentCity?.trim()?.takeIf { it.isNotEmpty() },
                counterpart.currentCountry?.trim()?.takeIf { it.isNotEmpty() }
            ).filterNotNull().joinToString(", ").takeIf { it.isNotEmpty() }
            // For example, isBn false, batchNameEn "Batch 10", year 2010, profession "Engineer",
            // no organisation, city "Dhaka", country "Bangladesh" gives "Batch 10 (2010) •
            // Engineer • Dhaka, Bangladesh".
            return listOf(batchYear, role, location).filterNotNull().joinToString(" • ")
        }

        /**
         * Prefers the server's percentage, clamped to 0..100, and computes one from vote counts
         * only when that is absent.
         */
        fun computePollOptionPercentage(option: PollOptionDto, totalVotes: Int): Double {
            val api = option.votePercentage
            if (api != null) return api.coerceIn(0.0, 100.0)
            // A missing vote count yields 0.0, as do a non-positive total or non-positive votes,
            // which also avoids dividing by zero.
            val votes = option.voteCount ?: return 0.0
            if (totalVotes <= 0 || votes <= 0) return 0.0
            // For example, 3 votes out of 8 gives 300.0 / 8 = 37.5.
            return ((votes * 100.0) / totalVotes.toDouble()).coerceIn(0.0, 100.0)
        }

        /**
         * Scales the percentage to a 0..1 fraction for progress bars, so 37.5 becomes 0.375f.
         */
        fun computePollOptionProgressFraction(option: PollOptionDto, totalVotes: Int): Float =
            (computePollOptionPercentage(option, totalVotes) / 100.0).toFloat().coerceIn(0f, 1f)
    }
}
