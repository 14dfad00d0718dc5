/*
 * A coroutine-based client for a tenant-scoped JSON REST API under the /api/v1 path of a tenant
 * host. Most public methods build the URL with buildApiUrl, encode any body with one of the two
 * Json instances, and pass it to a private verb helper (get, getPaginated, post, patch, delete) or
 * to downloadBytes. logout, deletePushToken, uploadMyAlumniPhoto and the proof branch of
 * submitManualPayment build their requests themselves. The blocking OkHttp call runs on
 * Dispatchers.IO, and non-2xx responses are turned into RenvovexApiException by parseApiException.
 * The shared state is one OkHttpClient plus the Json configurations, and no call order is
 * required.
 */
package com.renvovex.app.data

import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * With no argument, each instance gets its own client from defaultOkHttpClient. Passing an
 * existing OkHttpClient lets several instances share its connection pool, as forBestEffortSignOut
 * does.
 */
class RenvovexApiClient(
    private val httpClient: OkHttpClient = defaultOkHttpClient(),
) {
    /**
     * Used for every response decode and nearly every request body. ignoreUnknownKeys lets
     * responses carry extra fields without failing. With explicitNulls = false, null properties
     * are left out when encoding, and absent nullable fields decode as null.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
    /**
     * Only updateAlumniMe uses this instance. It writes every property, including those that are
     * null or still at their default value, so the PATCH body always lists the full field set.
     */
    val explicitNullsJson = Json {
        ignoreUnknownKeys = true
        explicitNulls = true
        encodeDefaults = true
    }

    /**
     * Short-timeout sibling sharing the connection pool, for best-effort
     * calls during sign-out.
     */
    fun forBestEffortSignOut(): RenvovexApiClient {
        // The parent client from defaultOkHttpClient has no call timeout. The 5 s callTimeout caps
        // the whole exchange, so a stalled sign-out request gives up after at most 5 s instead of
        // waiting up to 25 s per read.
        val quick = httpClient.newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .writeTimeout(4, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
        // The sibling builds fresh Json instances. The only state it shares with this instance is
        // whatever newBuilder carries over from the parent client.
        return RenvovexApiClient(httpClient = quick)
    }

    /**
     * Public endpoint: token is null, so get sends no Authorization header.
     */
    suspend fun getPublicInstitution(tenantHost: String): PublicInstitutionPayload {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "institution", "public"))
        return get(url = url, token = null, dataSerializer = PublicInstitutionPayload.serializer())
    }

    suspend fun login(tenantHost: String, request: LoginRequestDto): AuthDataDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "auth", "login"))
        // Encoded with json, so null fields of the request are left out of the body. Neither a
        // token nor an Idempotency-Key is sent.
        val payload = json.encodeToString(LoginRequestDto.serializer(), request)
        return post(url, token = null, bodyJson = payload, idempotencyKey = null, dataSerializer = AuthDataDto.serializer())
    }

    suspend fun register(tenantHost: String, request: RegisterRequestDto): AuthDataDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "auth", "register"))
        val payload = json.encodeToString(RegisterRequestDto.serializer(), request)
        return post(url, token = null, bodyJson = payload, idempotencyKey = null, dataSerializer = AuthDataDto.serializer())
    }

    /**
     * A null or blank token makes get send the request without an Authorization header.
     */
    suspend fun getAuthMe(tenantHost: String, token: String?): AuthMeDataDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "auth", "me"))
        return get(url, token = token, dataSerializer = AuthMeDataDto.serializer())
    }

    suspend fun logout(tenantHost: String, token: String?) {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "auth", "logout"))
        // The body is a literal empty JSON object, because OkHttp requires a body for POST.
        val requestBody = "{}".toRequestBody(JSON_MEDIA_TYPE)
        // Built here instead of through post because the response is not decoded. The
        // Authorization header is set whatever token holds.
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .build()
        // execute blocks, so it runs on the IO dispatcher. A non-2xx status does not throw here,
        // but an IOException from execute still propagates to the caller.
        withContext(Dispatchers.IO) {
            // The response outcome is ignored; the call is only closed.
            httpClient.newCall(request).execute().use { }
        }
    }

    /**
     * Anonymous list fetch decoded from the envelope's data as a List.
     */
    suspend fun getPublicEvents(tenantHost: String): List<EventSummaryDto> {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "events", "public"))
        return get(url, token = null, dataSerializer = ListSerializer(EventSummaryDto.serializer()))
    }

    suspend fun getVolunteerSnapshot(
        tenantHost: String,
        token: String?,
        eventUlid: String,
        deviceUid: String?,
    ): VolunteerEventSnapshotDto {
        // device_uid is sent only when non-blank, and the value is not trimmed. Null, "" or "  "
        // all produce a URL with no query string.
        val query = if (deviceUid.isNullOrBlank()) {
            emptyMap()
        } else {
            mapOf("device_uid" to deviceUid)
        }
        // eventUlid becomes one path segment. addPathSegment percent-encodes it, so a slash inside
        // the id cannot add a path level.
        val url = buildApiUrl(
            tenantHost = tenantHost,
            pathSegments = listOf("api", "v1", "operations", "events", eventUlid, "snapshot"),
            queryParams = query,
        )
        return get(url, token = token, dataSerializer = VolunteerEventSnapshotDto.serializer())
    }

    suspend fun syncOperations(
        tenantHost: String,
        token: String?,
        request: SyncOperationsRequestDto,
        idempotencyKey: String,
    ): SyncOperationsResultDto {
        // The caller's idempotencyKey goes to post, which drops the header when the key is blank.
        // Retries carrying the same key therefore send the same header only when the key is
        // non-blank.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "operations", "sync"))
        val payload = json.encodeToString(SyncOperationsRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = idempotencyKey,
            dataSerializer = SyncOperationsResultDto.serializer(),
        )
    }

    suspend fun getSyncConflicts(
        tenantHost: String,
        token: String?,
        eventUlid: String? = null,
    ): List<SyncConflictSummaryDto> {
        // Same rule as the snapshot query: event_ulid is added only for a non-blank value, and it
        // is not trimmed.
        val query = if (eventUlid.isNullOrBlank()) {
            emptyMap()
        } else {
            mapOf("event_ulid" to eventUlid)
        }
        val url = buildApiUrl(
            tenantHost = tenantHost,
            pathSegments = listOf("api", "v1", "operations", "conflicts"),
            queryParams = query,
        )
        return get(
            url = url,
            token = token,
            dataSerializer = ListSerializer(SyncConflictSummaryDto.serializer()),
        )
    }

    suspend fun createSpotRegistration(
        tenantHost: String,
        token: String?,
        eventUlid: String,
        request: SpotRegistrationRequestDto,
        idempotencyKey: String,
    ): SpotRegistrationResultDto {
        // The event id is a path segment here, not a query parameter.
        val url = buildApiUrl(
            tenantHost = tenantHost,
            pathSegments = listOf("api", "v1", "events", eventUlid, "registrations", "spot"),
        )
        val payload = json.encodeToString(SpotRegistrationRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = idempotencyKey,
            dataSerializer = SpotRegistrationResultDto.serializer(),
        )
    }

    suspend fun getBatches(tenantHost: String, passingYear: Int? = null): List<BatchSummaryDto> {
        // buildMap leaves the map empty when passingYear is null, so no passing_year parameter
        // appears. A year of 2015 becomes passing_year=2015.
        val query = buildMap {
            passingYear?.let { put("passing_year", it.toString()) }
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "batches"), query)
        return get(url, token = null, dataSerializer = ListSerializer(BatchSummaryDto.serializer()))
    }

    /**
     * The nullable serializer lets the envelope's data be JSON null, which returns null instead of
     * failing the decode.
     */
    suspend fun getAlumniMe(tenantHost: String, token: String?): AlumniProfileSummaryDto? {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "alumni", "me"))
        return get(
            url = url,
            token = token,
            dataSerializer = AlumniProfileSummaryDto.serializer().nullable,
        )
    }

    suspend fun updateAlumniMe(
        tenantHost: String,
        token: String?,
        request: UpsertAlumniRequestDto,
    ): AlumniProfileSummaryDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "alumni", "me"))
        // Encoded with explicitNullsJson, so cleared fields are sent as explicit nulls instead of
        // being omitted.
        val payload = explicitNullsJson.encodeToString(UpsertAlumniRequestDto.serializer(), request)
        return patch(
            url = url,
            token = token,
            bodyJson = payload,
            dataSerializer = AlumniProfileSummaryDto.serializer(),
        )
    }

    suspend fun uploadMyAlumniPhoto(
        tenantHost: String,
        token: String?,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): AlumniProfileSummaryDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "alumni", "me", "photo"))
        // A blank mimeType falls back to image/jpeg. A non-blank but malformed type makes
        // toMediaType throw IllegalArgumentException before any request is made.
        val mediaType = mimeType.ifBlank { "image/jpeg" }.toMediaType()
        // Single form part named "photo" carrying the raw bytes under fileName. The Content-Type
        // with its boundary comes from the multipart body, not from a header set here.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "photo",
                fileName,
                bytes.toRequestBody(mediaType),
            )
            .build()
        // Built by hand because post only takes a JSON string. The success response still uses the
        // standard envelope, so it goes through executeAndParse.
        val request = Request.Builder()
            .url(url)
            .post(multipartBody)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .build()
        return executeAndParse(
            request = request,
            dataSerializer = AlumniProfileSummaryDto.serializer(),
        )
    }

    suspend fun getAlumniDirectory(
        tenantHost: String,
        token: String?,
        query: String? = null,
        batchUlid: String? = null,
        passingYear: Int? = null,
        profession: String? = null,
        city: String? = null,
        bloodGroup: String? = null,
        page: Int = 1,
        perPage: Int = 20,
    ): PaginatedDataEnvelope<List<AlumniDirectoryEntryDto>> {
        // Each optional text filter is trimmed and added only when non-empty. passingYear is added
        // whenever non-null, and page and per_page are always sent. For example, query "  eng "
        // with city "" and the defaults yields q=eng&page=1&per_page=20, with no city parameter.
        val params = buildMap {
            query?.trim()?.takeIf { it.isNotEmpty() }?.let { put("q", it) }
            batchUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("batch_ulid", it) }
            passingYear?.let { put("passing_year", it.toString()) }
            profession?.trim()?.takeIf { it.isNotEmpty() }?.let { put("profession", it) }
            city?.trim()?.takeIf { it.isNotEmpty() }?.let { put("city", it) }
            bloodGroup?.trim()?.takeIf { it.isNotEmpty() }?.let { put("blood_group", it) }
            put("page", page.toString())
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "alumni", "directory"), params)
        // getPaginated returns the whole envelope, not just data, so callers get the list together
        // with its paging fields.
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(AlumniDirectoryEntryDto.serializer()),
        )
    }

    suspend fun getRegistrations(
        tenantHost: String,
        token: String?,
        eventUlid: String? = null,
        page: Int = 1,
        perPage: Int = 30,
    ): PaginatedDataEnvelope<List<RegistrationSummaryDto>> {
        // event_ulid follows the same trim and skip-if-empty rule, and page and per_page are
        // always present.
        val params = buildMap {
            eventUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("event_ulid", it) }
            put("page", page.toString())
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "registrations"), params)
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(RegistrationSummaryDto.serializer()),
        )
    }

    suspend fun createRegistration(
        tenantHost: String,
        token: String?,
        eventUlid: String,
        request: CreateRegistrationRequestDto,
        idempotencyKey: String,
    ): RegistrationSummaryDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "events", eventUlid, "registrations"))
        val payload = json.encodeToString(CreateRegistrationRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = idempotencyKey,
            dataSerializer = RegistrationSummaryDto.serializer(),
        )
    }

    /**
     * Anonymous request with no token parameter.
     */
    suspend fun getPaymentMethods(tenantHost: String): List<PaymentMethodSummaryDto> {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "payment-methods"))
        return get(url, token = null, dataSerializer = ListSerializer(PaymentMethodSummaryDto.serializer()))
    }

    suspend fun getPayments(
        tenantHost: String,
        token: String?,
        registrationUlid: String? = null,
        perPage: Int = 50,
    ): PaginatedDataEnvelope<List<PaymentTransactionSummaryDto>> {
        // No page parameter is built here, only per_page, plus registration_ulid when it is
        // non-empty after trimming.
        val params = buildMap {
            registrationUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("registration_ulid", it) }
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "payments"), params)
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(PaymentTransactionSummaryDto.serializer()),
        )
    }

    suspend fun submitManualPayment(
        tenantHost: String,
        token: String?,
        registrationUlid: String,
        paymentMethodUlid: String,
        amount: Double,
        transactionReference: String?,
        payerPhone: String?,
        notes: String?,
        proofImageBytes: ByteArray?,
        proofFileName: String?,
        proofMimeType: String?,
        idempotencyKey: String,
    ): PaymentTransactionSummaryDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "registrations", registrationUlid, "payments"))
        // A null or zero-length byte array both count as no proof and take the JSON branch below.
        val hasProof = proofImageBytes != null && proofImageBytes.isNotEmpty()

        if (hasProof) {
            // Multipart branch. amount is formatted with Locale.US to two decimals, so 1250.5
            // becomes "1250.50" with a dot on every device locale.
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("payment_method_ulid", paymentMethodUlid)
                .addFormDataPart("amount", String.format(Locale.US, "%.2f", amount))

            // Optional text parts are trimmed and added only when something is left. A note of "
            // " is not sent at all.
            transactionReference?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { multipartBuilder.addFormDataPart("transaction_reference", it) }
            payerPhone?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { multipartBuilder.addFormDataPart("payer_phone", it) }
            notes?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { multipartBuilder.addFormDataPart("notes", it) }

            // Fallbacks for a missing or blank proof type and name are image/jpeg and
            // payment_proof.jpg. A malformed non-blank type throws from toMediaType.
            val mediaType = proofMimeType?.takeIf { it.isNotBlank() }?.toMediaType() ?: "image/jpeg".toMediaType()
            val fileName = proofFileName?.takeIf { it.isNotBlank() } ?: "payment_proof.jpg"
            multipartBuilder.addFormDataPart("proof_image", fileName, proofImageBytes.toRequestBody(mediaType))

            // Here Idempotency-Key is set as given, even if blank. The JSON branch goes through
            // post, which drops a blank key.
            val request = Request.Builder()
                .url(url)
                .post(multipartBuilder.build())
                .header("Accept", "application/json")
                .header("Authorization", "Bearer $token")
                .header("Idempotency-Key", idempotencyKey)
                .build()

            // executeAndParse applies the same envelope decoding and error mapping that post
            // would.
            return executeAndParse(
                request = request,
                dataSerializer = PaymentTransactionSummaryDto.serializer(),
            )
        }

        // JSON branch. amount is serialized as a JSON number, so 1250.5 is sent as 1250.5, not
        // "1250.50". Optional fields are trimmed, blank ones become null, and json omits those
        // nulls from the body.
        val payload = json.encodeToString(
            SubmitManualPaymentJsonRequestDto.serializer(),
            SubmitManualPaymentJsonRequestDto(
                paymentMethodUlid = paymentMethodUlid,
                amount = amount,
                transactionReference = transactionReference?.trim()?.takeIf { it.isNotEmpty() },
                payerPhone = payerPhone?.trim()?.takeIf { it.isNotEmpty() },
                notes = notes?.trim()?.takeIf { it.isNotEmpty() },
            ),
        )
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = idempotencyKey,
            dataSerializer = PaymentTransactionSummaryDto.serializer(),
        )
    }

    suspend fun getRegistrationPasses(
        tenantHost: String,
        token: String?,
        registrationUlid: String,
    ): RegistrationPassesPayloadDto {
        // Both the registration id and the literal "passes" are separate encoded path segments.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "registrations", registrationUlid, "passes"))
        return get(url, token = token, dataSerializer = RegistrationPassesPayloadDto.serializer())
    }

    suspend fun downloadReceiptPdf(tenantHost: String, token: String?, paymentUlid: String): ByteArray {
        // The file-like last segment "receipt.pdf" is just a path segment. downloadBytes returns
        // the raw PDF bytes with no envelope decoding.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "payments", paymentUlid, "receipt.pdf"))
        return downloadBytes(url = url, token = token, accept = "application/pdf")
    }

    suspend fun downloadEpassPdf(tenantHost: String, token: String?, passUlid: String): ByteArray {
        // Same raw-bytes download as the receipt, keyed by pass id.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "passes", passUlid, "epass.pdf"))
        return downloadBytes(url = url, token = token, accept = "application/pdf")
    }

    /**
     * Anonymous schedule fetch, with the event id encoded as a path segment.
     */
    suspend fun getEventSchedule(tenantHost: String, eventUlid: String): List<EventScheduleItemDto> {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "events", eventUlid, "schedule"))
        return get(url, token = null, dataSerializer = ListSerializer(EventScheduleItemDto.serializer()))
    }

    suspend fun getAnnouncements(
        tenantHost: String,
        eventUlid: String? = null,
        batchUlid: String? = null,
    ): List<AnnouncementDto> {
        // Either filter, both or neither may be present. Each is trimmed and skipped when empty.
        val params = buildMap {
            eventUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("event_ulid", it) }
            batchUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("batch_ulid", it) }
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "announcements"), params)
        return get(url, token = null, dataSerializer = ListSerializer(AnnouncementDto.serializer()))
    }

    suspend fun registerPushToken(
        tenantHost: String,
        token: String?,
        request: PushTokenRequestDto,
    ): PushTokenStatusDto {
        // Registration here is a plain POST with no Idempotency-Key.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "devices", "push-token"))
        val payload = json.encodeToString(PushTokenRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = PushTokenStatusDto.serializer(),
        )
    }

    suspend fun deletePushToken(tenantHost: String, token: String?, deviceUid: String) {
        // device_uid is always added here, even when blank, unlike the snapshot request which
        // skips a blank value.
        val url = buildApiUrl(
            tenantHost = tenantHost,
            pathSegments = listOf("api", "v1", "devices", "push-token"),
            queryParams = mapOf("device_uid" to deviceUid),
        )
        // A hand-built DELETE because no envelope is decoded on success. The Authorization header
        // is set whatever token holds.
        val request = Request.Builder()
            .url(url)
            .delete()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .build()
        withContext(Dispatchers.IO) {
            // Nothing is decoded on success. On failure the body is parsed into a
            // RenvovexApiException.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // The body is read only on the failure path, and a missing body becomes "" so
                    // parseApiException falls back to the generic HTTP_<code> error.
                    val raw = response.body?.string().orEmpty()
                    throw parseApiException(response.code, raw)
                }
            }
        }
    }

    suspend fun getGalleryAlbums(tenantHost: String, eventUlid: String? = null): List<GalleryAlbumDto> {
        // An empty map yields the unfiltered album list.
        val params = buildMap {
            eventUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("event_ulid", it) }
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "gallery", "albums"), params)
        return get(url, token = null, dataSerializer = ListSerializer(GalleryAlbumDto.serializer()))
    }

    /**
     * Anonymous photo list fetch for one album.
     */
    suspend fun getGalleryAlbumPhotos(tenantHost: String, albumUlid: String): List<GalleryPhotoDto> {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "gallery", "albums", albumUlid, "photos"))
        return get(url, token = null, dataSerializer = ListSerializer(GalleryPhotoDto.serializer()))
    }

    /** Downloads the original bytes of a gallery photo. */
    suspend fun downloadGalleryPhotoBytes(
        tenantHost: String,
        photoUlid: String,
        token: String? = null,
    ): ByteArray {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "gallery", "photos", photoUlid, "media"))
        return downloadBytes(url = url, token = token, accept = "image/*")
    }

    suspend fun getCommunityPosts(
        tenantHost: String,
        token: String?,
        postType: String? = null,
        batchUlid: String? = null,
        eventUlid: String? = null,
        status: String? = null,
        query: String? = null,
        page: Int = 1,
        perPage: Int = 20,
    ): PaginatedDataEnvelope<List<CommunityPostDto>> {
        // Each text filter is trimmed and skipped when empty. page and per_page are always sent,
        // so the defaults add page=1&per_page=20.
        val params = buildMap {
            postType?.trim()?.takeIf { it.isNotEmpty() }?.let { put("post_type", it) }
            batchUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("batch_ulid", it) }
            eventUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("event_ulid", it) }
            status?.trim()?.takeIf { it.isNotEmpty() }?.let { put("status", it) }
            query?.trim()?.takeIf { it.isNotEmpty() }?.let { put("q", it) }
            put("page", page.toString())
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts"), params)
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(CommunityPostDto.serializer()),
        )
    }

    suspend fun createCommunityPost(
        tenantHost: String,
        token: String?,
        request: CreateCommunityPostRequestDto,
    ): CommunityPostDto {
        // The same path as the listing, used here with POST.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts"))
        val payload = json.encodeToString(CreateCommunityPostRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = CommunityPostDto.serializer(),
        )
    }

    suspend fun deleteCommunityPost(
        tenantHost: String,
        token: String?,
        postUlid: String,
    ): CommunityDeleteResultDto {
        // Decoded through delete, which unlike deletePushToken expects an enveloped result.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts", postUlid))
        return delete(
            url = url,
            token = token,
            dataSerializer = CommunityDeleteResultDto.serializer(),
        )
    }

    suspend fun getCommunityPostComments(
        tenantHost: String,
        token: String?,
        postUlid: String,
        includeModerated: Boolean = false,
        page: Int = 1,
        perPage: Int = 30,
    ): PaginatedDataEnvelope<List<CommunityCommentDto>> {
        val params = buildMap {
            // include_moderated is sent only as "true". With false the parameter is left out
            // instead of being sent as "false".
            if (includeModerated) put("include_moderated", "true")
            put("page", page.toString())
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(
            tenantHost,
            listOf("api", "v1", "community", "posts", postUlid, "comments"),
            params,
        )
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(CommunityCommentDto.serializer()),
        )
    }

    suspend fun createCommunityComment(
        tenantHost: String,
        token: String?,
        postUlid: String,
        request: CreateCommunityCommentRequestDto,
    ): CommunityCommentDto {
        // The comment is created under its post's path. Deletion uses a flat
        // /community/comments/{id} path instead.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts", postUlid, "comments"))
        val payload = json.encodeToString(CreateCommunityCommentRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = CommunityCommentDto.serializer(),
        )
    }

    suspend fun deleteCommunityComment(
        tenantHost: String,
        token: String?,
        commentUlid: String,
    ): CommunityDeleteResultDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "comments", commentUlid))
        return delete(
            url = url,
            token = token,
            dataSerializer = CommunityDeleteResultDto.serializer(),
        )
    }

    suspend fun reactToCommunityPost(
        tenantHost: String,
        token: String?,
        postUlid: String,
        request: ReactPostRequestDto,
    ): ReactionSummaryDto {
        // POST and DELETE share this path. The verb decides whether the reaction is set or
        // removed, and both return the updated summary.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts", postUlid, "reactions"))
        val payload = json.encodeToString(ReactPostRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = ReactionSummaryDto.serializer(),
        )
    }

    suspend fun removeCommunityPostReaction(
        tenantHost: String,
        token: String?,
        postUlid: String,
    ): ReactionSummaryDto {
        // DELETE without a body on the same reactions path used by reactToCommunityPost.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "posts", postUlid, "reactions"))
        return delete(
            url = url,
            token = token,
            dataSerializer = ReactionSummaryDto.serializer(),
        )
    }

    suspend fun createModerationReport(
        tenantHost: String,
        token: String?,
        request: CreateModerationReportRequestDto,
    ): ModerationReportDto {
        // Plain POST with no Idempotency-Key.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "community", "reports"))
        val payload = json.encodeToString(CreateModerationReportRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = ModerationReportDto.serializer(),
        )
    }

    suspend fun getConnections(
        tenantHost: String,
        token: String?,
        status: String = "all",
        page: Int = 1,
        perPage: Int = 20,
    ): PaginatedDataEnvelope<List<AlumniConnectionDto>> {
        // mapOf is used because all three parameters are always sent. A blank status is replaced,
        // so status "" becomes status=all, while " accepted " is passed untrimmed.
        val params = mapOf(
            "status" to status.ifBlank { "all" },
            "page" to page.toString(),
            "per_page" to perPage.toString(),
        )
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "connections"), params)
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(AlumniConnectionDto.serializer()),
        )
    }

    suspend fun requestConnection(
        tenantHost: String,
        token: String?,
        request: ConnectionRequestDto,
    ): AlumniConnectionDto {
        // The request DTO carries the target, and the path names no id.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "connections", "request"))
        val payload = json.encodeToString(ConnectionRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = AlumniConnectionDto.serializer(),
        )
    }

    suspend fun respondToConnection(
        tenantHost: String,
        token: String?,
        connectionUlid: String,
        request: RespondConnectionRequestDto,
    ): AlumniConnectionDto {
        // The connection id is a path segment followed by the literal "respond".
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "connections", connectionUlid, "respond"))
        val payload = json.encodeToString(RespondConnectionRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = AlumniConnectionDto.serializer(),
        )
    }

    suspend fun removeConnection(
        tenantHost: String,
        token: String?,
        connectionUlid: String,
    ): CommunityDeleteResultDto {
        // Removal returns the same delete-result type as the community deletions.
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "connections", connectionUlid))
        return delete(
            url = url,
            token = token,
            dataSerializer = CommunityDeleteResultDto.serializer(),
        )
    }

    suspend fun getPolls(
        tenantHost: String,
        token: String?,
        status: String = "open",
        pollType: String? = null,
        eventUlid: String? = null,
        batchUlid: String? = null,
        page: Int = 1,
        perPage: Int = 20,
    ): PaginatedDataEnvelope<List<PollSummaryDto>> {
        val params = buildMap {
            // status is always sent, with a blank value falling back to "open". The other filters
            // are trimmed and skipped when empty.
            put("status", status.ifBlank { "open" })
            pollType?.trim()?.takeIf { it.isNotEmpty() }?.let { put("poll_type", it) }
            eventUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("event_ulid", it) }
            batchUlid?.trim()?.takeIf { it.isNotEmpty() }?.let { put("batch_ulid", it) }
            put("page", page.toString())
            put("per_page", perPage.toString())
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "polls"), params)
        return getPaginated(
            url = url,
            token = token,
            dataSerializer = ListSerializer(PollSummaryDto.serializer()),
        )
    }

    suspend fun castPollVote(
        tenantHost: String,
        token: String?,
        pollUlid: String,
        request: CastVoteRequestDto,
        idempotencyKey: String,
    ): CastVoteResultDto {
        // castPollVote is the only method here that rejects a blank key up front. It throws
        // IllegalArgumentException before any URL is built, which is not a RenvovexApiException,
        // so callers that catch only that type will not catch it.
        if (idempotencyKey.isBlank()) {
            throw IllegalArgumentException("Idempotency-Key header is required for poll voting.")
        }
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "polls", pollUlid, "vote"))
        val payload = json.encodeToString(CastVoteRequestDto.serializer(), request)
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = idempotencyKey.trim(),
            dataSerializer = CastVoteResultDto.serializer(),
        )
    }

    suspend fun createSupportMessage(
        tenantHost: String,
        token: String?,
        category: String,
        subject: String,
        message: String,
    ): SupportMessageDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "support", "messages"))
        // The request DTO is built here from the three strings, and no trimming or blank check is
        // applied to them.
        val payload = json.encodeToString(
            CreateSupportMessageRequestDto.serializer(),
            CreateSupportMessageRequestDto(category = category, subject = subject, message = message),
        )
        return post(
            url = url,
            token = token,
            bodyJson = payload,
            idempotencyKey = null,
            dataSerializer = SupportMessageDto.serializer(),
        )
    }

    suspend fun listNotifications(tenantHost: String, token: String?): List<NotificationDto> {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "notifications"))
        // Authenticated list fetch decoded from the envelope's data.
        return get(url, token = token, dataSerializer = ListSerializer(NotificationDto.serializer()))
    }

    suspend fun markNotificationRead(
        tenantHost: String,
        token: String?,
        notificationUlid: String,
    ): NotificationDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "notifications", notificationUlid, "read"))
        // "{}" is sent as the body, because OkHttp's POST needs one and the endpoint reads nothing
        // from it.
        return post(
            url = url,
            token = token,
            bodyJson = "{}",
            idempotencyKey = null,
            dataSerializer = NotificationDto.serializer(),
        )
    }

    suspend fun markAllNotificationsRead(tenantHost: String, token: String?): NotificationsReadResultDto {
        val url = buildApiUrl(tenantHost, listOf("api", "v1", "notifications", "read-all"))
        // Same empty-body POST as markNotificationRead, on a collection-level path.
        return post(
            url = url,
            token = token,
            bodyJson = "{}",
            idempotencyKey = null,
            dataSerializer = NotificationsReadResultDto.serializer(),
        )
    }

    /**
     * Downloads binary bytes with API auth headers when [token] is provided.
     */
    suspend fun downloadBytes(
        url: HttpUrl,
        token: String? = null,
        accept: String = "*/*",
    ): ByteArray =
        withContext(Dispatchers.IO) {
            // Runs the request inline on the IO dispatcher instead of via executeAndParse, because
            // the result is raw bytes, not an envelope.
            val builder = Request.Builder()
                .url(url)
                .get()
                .header("Accept", accept)
            // The token is trimmed first, so a whitespace-only token sends no Authorization
            // header, and surrounding spaces never reach the header.
            val trimmed = token?.trim()
            if (!trimmed.isNullOrEmpty()) {
                builder.header("Authorization", "Bearer $trimmed")
            }
            // The whole body is read into memory before the status check. On failure those bytes
            // are decoded as UTF-8 for parseApiException.
            httpClient.newCall(builder.build()).execute().use { response ->
                val body = response.body?.bytes()
                if (!response.isSuccessful) {
                    val raw = body?.toString(Charsets.UTF_8).orEmpty()
                    throw parseApiException(response.code, raw)
                }
                // A successful response without a body yields an empty array, not null.
                body ?: ByteArray(0)
            }
        }

    /**
     * JSON GET helper. A null or blank token omits Authorization, and a non-blank token is used as
     * given, without trimming.
     */
    private suspend fun <T> get(
        url: HttpUrl,
        token: String?,
        dataSerializer: KSerializer<T>,
    ): T {
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .apply {
                if (!token.isNullOrBlank()) {
                    header("Authorization", "Bearer $token")
                }
            }
            .build()
        return executeAndParse(request = request, dataSerializer = dataSerializer)
    }

    /**
     * Unlike get, this returns the full PaginatedDataEnvelope instead of unwrapping data. The
     * token is trimmed before the header check, as in downloadBytes.
     */
    private suspend fun <T> getPaginated(
        url: HttpUrl,
        token: String?,
        dataSerializer: KSerializer<T>,
    ): PaginatedDataEnvelope<T> =
        withContext(Dispatchers.IO) {
            val builder = Request.Builder()
                .url(url)
                .get()
                .header("Accept", "application/json")
            val trimmedToken = token?.trim()
            if (!trimmedToken.isNullOrEmpty()) {
                builder.header("Authorization", "Bearer $trimmedToken")
            }
            httpClient.newCall(builder.build()).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw parseApiException(response.code, raw)
                }
                // The generated serializer for the generic envelope takes the item serializer for
                // its type argument, for example
                // ListSerializer(AlumniDirectoryEntryDto.serializer()).
                val serializer = PaginatedDataEnvelope.serializer(dataSerializer)
                json.decodeFromString(serializer, raw)
            }
        }

    /**
     * JSON POST helper used by most create and action calls. The body is the already-encoded
     * string, so callers pick json or explicitNullsJson themselves.
     */
    private suspend fun <T> post(
        url: HttpUrl,
        token: String?,
        bodyJson: String,
        idempotencyKey: String?,
        dataSerializer: KSerializer<T>,
    ): T {
        val requestBody = bodyJson.toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .apply {
                if (!token.isNullOrBlank()) {
                    header("Authorization", "Bearer $token")
                }
                // Idempotency-Key is attached only for a non-blank key. A null or blank key sends
                // the request without the header.
                if (!idempotencyKey.isNullOrBlank()) {
                    header("Idempotency-Key", idempotencyKey)
                }
            }
            .build()
        return executeAndParse(request = request, dataSerializer = dataSerializer)
    }

    /**
     * PATCH helper. It has no idempotency parameter, and its only caller is updateAlumniMe.
     */
    private suspend fun <T> patch(
        url: HttpUrl,
        token: String?,
        bodyJson: String,
        dataSerializer: KSerializer<T>,
    ): T {
        val requestBody = bodyJson.toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .patch(requestBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .apply {
                if (!token.isNullOrBlank()) {
                    header("Authorization", "Bearer $token")
                }
            }
            .build()
        return executeAndParse(request = request, dataSerializer = dataSerializer)
    }

    /**
     * Body-less DELETE whose success response is still decoded from the standard envelope.
     */
    private suspend fun <T> delete(
        url: HttpUrl,
        token: String?,
        dataSerializer: KSerializer<T>,
    ): T {
        val request = Request.Builder()
            .url(url)
            .delete()
            .header("Accept", "application/json")
            .apply {
                if (!token.isNullOrBlank()) {
                    header("Authorization", "Bearer $token")
                }
            }
            .build()
        return executeAndParse(request = request, dataSerializer = dataSerializer)
    }

    /**
     * Shared execute-and-decode step for the JSON helpers and the multipart uploads. It reads the
     * body as text, maps non-2xx to RenvovexApiException, and returns the envelope's data.
     */
    private suspend fun <T> executeAndParse(
        request: Request,
        dataSerializer: KSerializer<T>,
    ): T =
        withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw parseApiException(statusCode = response.code, rawBody = raw)
                }
                // A 2xx body that is empty or does not match the envelope makes decodeFromString
                // throw a SerializationException. That exception reaches the caller as is, not as
                // a RenvovexApiException.
                val serializer = ApiDataEnvelope.serializer(dataSerializer)
                json.decodeFromString(serializer, raw).data
            }
        }

    /**
     * Builds the exception from the error envelope when the body matches it, and from the status
     * code otherwise.
     */
    private fun parseApiException(statusCode: Int, rawBody: String): RenvovexApiException {
        // Any decode failure is swallowed, including an empty body or an HTML error page, and
        // leaves parsed null. For example, a 503 with an HTML body gives errorCode "HTTP_503" and
        // message "Request failed with status 503".
        val parsed = try {
            json.decodeFromString(ApiErrorEnvelope.serializer(), rawBody).error
        } catch (e: Exception) {
            null
        }
        // Each field falls back on its own. A parsed error with a code but no message keeps the
        // server's code and gets the generic message.
        return RenvovexApiException(
            statusCode = statusCode,
            errorCode = parsed?.code ?: "HTTP_$statusCode",
            message = parsed?.message ?: "Request failed with status $statusCode",
        )
    }

    companion object {
        /**
         * Shared by every JSON request body and the logout body.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * No callTimeout is set, so one call is bounded only by the connect, read and write
         * limits, each of which can restart between reads.
         */
        fun defaultOkHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .build()

        /**
         * Public in the companion object, so a URL can be built without a client instance. It
         * throws RenvovexApiException for hosts OkHttp cannot parse.
         */
        fun buildApiUrl(
            tenantHost: String,
            pathSegments: List<String>,
            queryParams: Map<String, String> = emptyMap(),
        ): HttpUrl {
            // Surrounding spaces and every trailing slash are removed, so " host.test// " becomes
            // "host.test".
            val normalizedHost = tenantHost.trim().trimEnd('/')
            val withScheme = when {
                normalizedHost.startsWith("http://", ignoreCase = true) -> normalizedHost
                normalizedHost.startsWith("https://", ignoreCase = true) -> normalizedHost
                isLocalHost(normalizedHost) -> "http://$normalizedHost"
                else -> "https://$normalizedHost"
            }
            // An unparseable host never reaches the network. It is reported as a
            // RenvovexApiException with status 400 and INVALID_HOST, so callers that catch
            // RenvovexApiException handle it alongside server errors.
            val baseUrl = withScheme.toHttpUrlOrNull()
                ?: throw RenvovexApiException(
                    statusCode = 400,
                    errorCode = "INVALID_HOST",
                    message = "Invalid tenant host URL: $tenantHost",
                )

            // encodedPath("/") replaces any path carried in tenantHost, so a host entered with a
            // trailing section such as /portal loses it, and the segments start at the root.
            val builder = baseUrl.newBuilder()
                .encodedPath("/")
            // addPathSegment percent-encodes each segment, so an id "a/b" becomes the single
            // segment a%2Fb.
            pathSegments.forEach { segment ->
                builder.addPathSegment(segment)
            }
            // Values are query-encoded by OkHttp. Maps from buildMap and mapOf keep insertion
            // order, so parameters appear in the order they were put.
            queryParams.forEach { (key, value) ->
                builder.addQueryParameter(key, value)
            }
            return builder.build()
        }

        /**
         * Decides whether buildApiUrl defaults to http. Only the text before the first ':' is
         * compared, lowercased, so a port does not affect the result.
         */
        private fun isLocalHost(hostAndPort: String): Boolean {
            val hostOnly = hostAndPort.substringBefore(':').lowercase(Locale.ROOT)
            return hostOnly == "localhost" ||
                hostOnly.endsWith(".localhost") ||
                hostOnly == "10.0.2.2" ||
                hostOnly == "127.0.0.1" ||
                hostOnly.startsWith("192.168.") ||
                hostOnly.startsWith("10.")
        }
    }
}
