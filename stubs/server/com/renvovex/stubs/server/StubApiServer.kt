// Stand-in for the app's API server; it is not part of the app. It answers every endpoint that
// com.renvovex.app.data.RenvovexApiClient calls, on 127.0.0.1, from in-memory state (StubStore:
// one seeded demo institution plus whatever requests create), in the envelopes the client parses:
// {"data": ...}, {"data": [...], "meta": {...}} for pages, {"error": {"code", "message"}} for errors.
package com.renvovex.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class StubApiServer private constructor(private val server: HttpServer, private val executor: ExecutorService) {
    val store = StubStore()

    /** Where the client reaches this server, e.g. "127.0.0.1:41234" (typed as the institution host). */
    val hostAndPort: String get() = "127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Staff action: the device may no longer do volunteer work; its calls answer DEVICE_REVOKED. */
    fun revokeDevice(deviceUid: String) = synchronized(store.lock) { store.revokedDevices += deviceUid }

    /** Staff action: the pass's QR stops being valid; snapshots list its token hash as revoked. */
    fun revokePass(passUlid: String): Boolean = synchronized(store.lock) {
        val pass = store.passes[passUlid]?.takeIf { it.status == "active" } ?: return false
        pass.status = "revoked"
        pass.revokedAt = store.now()
        pass.revokeReason = "Revoked by staff"
        true
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private class Req(val ex: HttpExchange, val params: Map<String, String>, val query: Map<String, String>, val body: ByteArray) {
        val host: String = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1"
        val bearer: String? = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val idempotencyKey: String? = ex.requestHeaders.getFirst("Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() }
        val contentType: String = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        fun param(name: String) = params.getValue(name)
        fun json(): JsonObject = if (body.isEmpty()) JsonObject(emptyMap()) else
            runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)).jsonObject }
                .getOrElse { throw ApiError(400, "BAD_REQUEST", "Body is not a JSON object.") }
    }

    private class Resp(val status: Int, val contentType: String, val bytes: ByteArray)

    private class Route(val method: String, val pattern: List<String>, val handle: (Req) -> Resp)

    private val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, handle: (Req) -> Resp) {
        routes += Route(method, path.split('/'), handle)
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val segments = ex.requestURI.rawPath.trim('/').split('/')
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            if (segments.size < 3 || segments[0] != "api" || segments[1] != "v1") throw ApiError(404, "NOT_FOUND", "No such endpoint.")
            val path = segments.drop(2)
            val candidates = routes.filter { r -> r.pattern.size == path.size && r.pattern.indices.all { i -> r.pattern[i].startsWith("{") || r.pattern[i] == path[i] } }
            val match = candidates.firstOrNull { it.method == ex.requestMethod }
                ?: throw if (candidates.isEmpty()) ApiError(404, "NOT_FOUND", "No such endpoint.") else ApiError(405, "METHOD_NOT_ALLOWED", "Method not allowed.")
            val params = match.pattern.indices.filter { match.pattern[it].startsWith("{") }.associate { match.pattern[it].trim('{', '}') to path[it] }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
            val req = Req(ex, params, query, ex.requestBody.readBytes())
            synchronized(store.lock) { match.handle(req) }
        } catch (e: ApiError) {
            errorResp(e.status, e.code, e.message ?: e.code)
        } catch (e: Exception) {
            errorResp(500, "SERVER_ERROR", e.toString())
        }
        ex.responseHeaders.add("Content-Type", resp.contentType)
        ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        if (resp.bytes.isNotEmpty()) ex.responseBody.use { it.write(resp.bytes) }
        ex.close()
    }

    private fun errorResp(status: Int, code: String, message: String) =
        Resp(status, JSON_TYPE, obj("error" to obj("code" to code, "message" to message)).toString().toByteArray())

    private fun data(value: Any?, status: Int = 200) = Resp(status, JSON_TYPE, obj("data" to (value ?: JsonNull)).toString().toByteArray())

    private fun bytes(type: String, value: ByteArray) = Resp(200, type, value)

    /** A page of [items] from ?page and ?per_page, with the meta the client reads. */
    private fun page(req: Req, items: List<JsonElement>, defaultPerPage: Int): Resp {
        val perPage = (req.query["per_page"]?.toIntOrNull() ?: defaultPerPage).coerceIn(1, 100)
        val lastPage = maxOf(1, (items.size + perPage - 1) / perPage)
        val current = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val slice = items.drop((current - 1) * perPage).take(perPage)
        val meta = obj("current_page" to current, "last_page" to lastPage, "per_page" to perPage, "total" to items.size)
        return Resp(200, JSON_TYPE, obj("data" to slice, "meta" to meta).toString().toByteArray())
    }

    /** Replays the first answer given to the same user, path and Idempotency-Key. */
    private fun idempotent(req: Req, user: User, work: () -> Resp): Resp {
        val key = req.idempotencyKey ?: return work()
        val slot = "${user.id}|${req.ex.requestURI.path}|$key"
        store.idempotent[slot]?.let { (status, body) -> return Resp(status, JSON_TYPE, body.toByteArray()) }
        val resp = work()
        if (resp.status < 300) store.idempotent[slot] = resp.status to resp.bytes.toString(Charsets.UTF_8)
        return resp
    }

    private fun optionalUser(req: Req): User? = req.bearer?.let { store.sessions[it] }?.let { store.users[it.first] }

    private fun requireUser(req: Req): User = optionalUser(req) ?: throw ApiError(401, "UNAUTHENTICATED", "Sign in to continue.")

    /** Volunteer work needs a membership that unlocks it, from a device that is not revoked. */
    private fun requireVolunteer(req: Req, deviceUid: String?): User {
        val user = requireUser(req)
        val device = deviceUid?.takeIf { it.isNotBlank() } ?: store.sessions[req.bearer]?.second
        if (device != null && device in store.revokedDevices) throw ApiError(403, "DEVICE_REVOKED", "This device has been revoked for volunteer work.")
        if (!user.unlocksVolunteerMode) throw ApiError(403, "FORBIDDEN", "Volunteer access is required.")
        return user
    }

    private fun invalid(message: String): Nothing = throw ApiError(422, "VALIDATION_FAILED", message)
    private fun notFound(what: String): Nothing = throw ApiError(404, "NOT_FOUND", "$what not found.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    private fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
    private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.let { it.doubleOrNull ?: it.contentOrNull?.toDoubleOrNull() }
    private fun JsonObject.required(key: String): String = str(key) ?: invalid("The $key field is required.")

    private fun event(id: String) = store.events[id] ?: notFound("Event")

    // ---- Endpoints ---------------------------------------------------------------------------

    init {
        route("GET", "institution/public") { data(store.institutionJson()) }

        route("POST", "auth/login") { req ->
            val body = req.json()
            val identifier = body.required("identifier")
            val user = store.users.values.firstOrNull {
                if ('@' in identifier) it.email.equals(identifier, ignoreCase = true) else it.phone == normalizeBdPhone(identifier)
            }
            if (user == null || user.password != (body["password"] as? JsonPrimitive)?.contentOrNull) {
                throw ApiError(401, "INVALID_CREDENTIALS", "The phone/email or password is incorrect.")
            }
            val token = newToken()
            store.sessions[token] = user.id to body.str("device_uid")
            data(store.authJson(user, token))
        }

        route("POST", "auth/register") { req ->
            val body = req.json()
            val name = body.required("full_name")
            val phone = normalizeBdPhone(body.str("phone")) ?: invalid("Enter a valid Bangladeshi mobile number.")
            if (store.users.values.any { it.phone == phone }) throw ApiError(422, "PHONE_TAKEN", "This phone number already has an account.")
            val password = (body["password"] as? JsonPrimitive)?.contentOrNull.orEmpty()
            if (password.length < 8) invalid("The password must be at least 8 characters.")
            if (password != (body["password_confirmation"] as? JsonPrimitive)?.contentOrNull) invalid("The password confirmation does not match.")
            val user = User(newUlid(), name, phone, body.str("email"), password, locale = body.str("preferred_locale") ?: "bn")
            store.users[user.id] = user
            val token = newToken()
            store.sessions[token] = user.id to body.str("device_uid")
            store.notify(user.id, "স্বাগতম", "Welcome", "Complete your alumni profile to appear in the directory.")
            data(store.authJson(user, token), 201)
        }

        route("GET", "auth/me") { req -> requireUser(req).let { data(store.authJson(it, null)) } }

        route("POST", "auth/logout") { req ->
            requireUser(req)
            store.sessions.remove(req.bearer)
            data(obj("logged_out" to true))
        }

        route("GET", "events/public") { data(store.events.values.map { store.eventJson(it) }) }

        route("GET", "events/{event}/schedule") { req ->
            val e = event(req.param("event"))
            data(e.schedule.sortedBy { it.sort }.map { store.scheduleJson(e, it) })
        }

        route("GET", "announcements") { req ->
            val eventId = req.query["event_ulid"]
            val batchId = req.query["batch_ulid"]
            data(store.announcements
                .filter { (eventId == null || it.eventId == null || it.eventId == eventId) && (batchId == null || it.batchId == null || it.batchId == batchId) }
                .sortedWith(compareByDescending<Announcement> { it.pinned }.thenByDescending { it.publishedAt })
                .map { store.announcementJson(it) })
        }

        route("GET", "batches") { req ->
            val year = req.query["passing_year"]?.toIntOrNull()
            data(store.batches.values.filter { year == null || it.year == year }.map { store.batchJson(it) })
        }

        route("GET", "payment-methods") { data(store.methods.values.map { store.methodJson(it) }) }

        // -- volunteer operations --
        route("GET", "operations/events/{event}/snapshot") { req ->
            requireVolunteer(req, req.query["device_uid"])
            data(store.snapshotJson(event(req.param("event"))))
        }

        route("POST", "operations/sync") { req ->
            val body = req.json()
            val user = requireVolunteer(req, body.str("device_id"))
            idempotent(req, user) { data(applyOperations(body)) }
        }

        route("GET", "operations/conflicts") { req ->
            requireVolunteer(req, null)
            val eventId = req.query["event_ulid"]
            data(store.conflicts.filter { eventId == null || it.eventId == eventId }.map { store.conflictJson(it) })
        }

        route("POST", "events/{event}/registrations/spot") { req ->
            val user = requireVolunteer(req, null)
            val e = event(req.param("event"))
            if (!e.allowSpot) throw ApiError(422, "SPOT_REGISTRATION_CLOSED", "Spot registration is closed for this event.")
            idempotent(req, user) {
                val body = req.json()
                val reg = createRegistration(e, body, null, "spot", proxy = false)
                if (body.bool("collect_cash_now") != false) {
                    reg.paid = body.num("cash_amount")?.let { BigDecimal.valueOf(it) } ?: reg.total
                }
                store.settle(reg)
                req.idempotencyKey?.removePrefix("spot-")?.let { store.spotByOperation[it] = reg.id }
                data(obj(
                    "public_id" to reg.id, "registration_number" to reg.number, "event_ulid" to e.id, "status" to reg.status,
                    "total_amount" to money(reg.total), "paid_amount" to money(reg.paid), "currency" to "BDT",
                    "attendees" to reg.attendees.map { store.attendeeJson(it) },
                    "issued_passes" to store.passesOf(reg).map { store.passJson(it, req.host) },
                ), 201)
            }
        }

        // -- registrations, payments, passes --
        route("GET", "registrations") { req ->
            val user = requireUser(req)
            store.reviewPendingPayments()
            val eventId = req.query["event_ulid"]
            page(req, store.registrations.values.filter { it.userId == user.id && (eventId == null || it.eventId == eventId) }
                .sortedByDescending { it.registeredAt }.map { store.registrationJson(it, req.host) }, 30)
        }

        route("POST", "events/{event}/registrations") { req ->
            val user = requireUser(req)
            val e = event(req.param("event"))
            idempotent(req, user) {
                val body = req.json()
                val reg = createRegistration(e, body, user.id, "self", body.bool("is_proxy") ?: false)
                store.settle(reg)
                data(store.registrationJson(reg, req.host), 201)
            }
        }

        route("GET", "payments") { req ->
            val user = requireUser(req)
            store.reviewPendingPayments()
            val regId = req.query["registration_ulid"]
            page(req, store.payments.values.filter { store.registrations.getValue(it.regId).userId == user.id && (regId == null || it.regId == regId) }
                .sortedByDescending { it.submittedAt }.map { store.paymentJson(it, req.host) }, 50)
        }

        route("POST", "registrations/{registration}/payments") { req ->
            val user = requireUser(req)
            val reg = store.registrations[req.param("registration")]?.takeIf { it.userId == user.id } ?: notFound("Registration")
            idempotent(req, user) {
                val multipart = req.contentType.startsWith("multipart/", ignoreCase = true)
                val parts = if (multipart) parseMultipart(req.contentType, req.body) else emptyMap()
                val body = if (multipart) JsonObject(parts.filterValues { it.fileName == null }.mapValues { JsonPrimitive(it.value.text) }) else req.json()
                val methodRef = body.required("payment_method_ulid")
                val method = store.methods.values.firstOrNull { (it.id == methodRef || it.provider == methodRef) && it.active }
                    ?: throw ApiError(422, "PAYMENT_METHOD_INVALID", "Choose an active payment method.")
                val amount = body.num("amount")?.takeIf { it > 0 } ?: invalid("The amount must be greater than zero.")
                if (reg.status == "cancelled") throw ApiError(409, "REGISTRATION_CANCELLED", "This registration is cancelled.")
                if (reg.status == "paid") throw ApiError(409, "REGISTRATION_ALREADY_PAID", "This registration is already paid.")
                val payment = Payment(newUlid(), reg.id, method, BigDecimal.valueOf(amount), body.str("transaction_reference"),
                    normalizeBdPhone(body.str("payer_phone")) ?: body.str("payer_phone"), body.str("notes"), parts["proof_image"]?.bytes, store.now())
                store.payments[payment.id] = payment
                data(store.paymentJson(payment, req.host), 201)
            }
        }

        route("GET", "registrations/{registration}/passes") { req ->
            val user = requireUser(req)
            store.reviewPendingPayments()
            val reg = store.registrations[req.param("registration")]?.takeIf { it.userId == user.id } ?: notFound("Registration")
            data(obj(
                "registration_ulid" to reg.id, "registration_status" to reg.status,
                "qr_signing_public_key" to store.signer.publicKeyBase64, "qr_signing_key_version" to store.signer.keyVersion,
                "passes" to store.passesOf(reg).map { store.passJson(it, req.host) },
            ))
        }

        route("GET", "payments/{payment}/receipt.pdf") { req ->
            val user = requireUser(req)
            store.reviewPendingPayments()
            val p = store.payments[req.param("payment")]?.takeIf { store.registrations.getValue(it.regId).userId == user.id } ?: notFound("Payment")
            if (p.status != "approved") throw ApiError(409, "RECEIPT_NOT_AVAILABLE", "The payment is not approved yet.")
            bytes("application/pdf", receiptPdf(p))
        }

        route("GET", "passes/{pass}/epass.pdf") { req ->
            val user = requireUser(req)
            val pass = store.passes[req.param("pass")] ?: notFound("Pass")
            val reg = store.registrations.getValue(pass.regId)
            if (reg.userId != user.id && !user.unlocksVolunteerMode) notFound("Pass")
            if (pass.status != "active") throw ApiError(409, "PASS_REVOKED", "This pass has been revoked.")
            bytes("application/pdf", epassPdf(pass))
        }

        // -- alumni profile and directory --
        route("GET", "alumni/me") { req -> data(store.alumniOf(requireUser(req))?.let { store.alumniProfileJson(it, req.host) }) }

        route("PATCH", "alumni/me") { req ->
            val user = requireUser(req)
            val body = req.json()
            val batchId = body.str("batch_ulid")?.also { if (it !in store.batches) invalid("Unknown batch.") }
            val visibilities = setOf("public", "institution_members", "connections_only", "private")
            fun visibility(key: String, fallback: String) = (body.str(key) ?: fallback).also { if (it !in visibilities) invalid("Unknown $key.") }
            val a = store.alumniOf(user) ?: Alumni(newUlid(), store.nextAlumniCode(batchId?.let { store.batches[it]?.year }), user.id).also {
                it.verification = "pending"; store.alumni[it.id] = it; user.alumniId = it.id
            }
            a.fullName = body.required("full_name")
            a.batchId = batchId
            a.phone = body.str("phone")?.let { normalizeBdPhone(it) ?: invalid("Enter a valid Bangladeshi mobile number.") }
            a.email = body.str("email"); a.profession = body.str("profession"); a.organization = body.str("organization")
            a.city = body.str("current_city"); a.country = body.str("current_country"); a.bloodGroup = body.str("blood_group")
            a.emergencyPhone = body.str("emergency_contact_phone"); a.tShirt = body.str("t_shirt_size")
            a.bioBn = body.str("bio_bn"); a.bioEn = body.str("bio_en")
            a.directoryVisibility = visibility("directory_visibility", "institution_members")
            a.bloodGroupVisibility = visibility("blood_group_visibility", "private")
            a.emergencyVisibility = visibility("emergency_contact_visibility", "private")
            data(store.alumniProfileJson(a, req.host))
        }

        route("POST", "alumni/me/photo") { req ->
            val user = requireUser(req)
            val a = store.alumniOf(user) ?: throw ApiError(422, "ALUMNI_PROFILE_MISSING", "Save your alumni profile first.")
            val photo = parseMultipart(req.contentType, req.body)["photo"]?.takeIf { it.bytes.isNotEmpty() } ?: invalid("The photo file is required.")
            a.photo = photo.bytes
            a.photoType = photo.contentType ?: "image/jpeg"
            data(store.alumniProfileJson(a, req.host))
        }

        route("GET", "alumni/{alumni}/photo") { req ->
            val a = store.alumni[req.param("alumni")]?.takeIf { it.photo != null } ?: notFound("Photo")
            bytes(a.photoType, a.photo!!)
        }

        route("GET", "alumni/directory") { req ->
            val viewer = optionalUser(req)
            val q = req.query["q"]?.lowercase()
            fun has(value: String?, filter: String?) = filter == null || value?.contains(filter, ignoreCase = true) == true
            val entries = store.alumni.values.filter { a ->
                val batch = a.batchId?.let { store.batches[it] }
                val visible = a.userId == viewer?.id && viewer != null || when (a.directoryVisibility) {
                    "public" -> true
                    "institution_members" -> viewer != null
                    "connections_only" -> store.areConnected(viewer?.id, a.userId)
                    else -> false
                }
                visible && (q == null || listOf(a.fullName, a.profession, a.organization, a.code, a.phone).any { it?.lowercase()?.contains(q) == true }) &&
                    (req.query["batch_ulid"] == null || a.batchId == req.query["batch_ulid"]) &&
                    (req.query["passing_year"] == null || batch?.year?.toString() == req.query["passing_year"]) &&
                    has(a.profession, req.query["profession"]) && has(a.city, req.query["city"]) &&
                    (req.query["blood_group"] == null || a.bloodGroup == req.query["blood_group"])
            }.sortedBy { it.fullName }
            page(req, entries.map { store.directoryJson(it, viewer) }, 20)
        }

        // -- push tokens, support, notifications --
        route("POST", "devices/push-token") { req ->
            val user = requireUser(req)
            val body = req.json()
            val status = obj("device_uid" to body.required("device_uid"), "platform" to (body.str("platform") ?: "android"),
                "locale" to (body.str("locale") ?: "bn"), "is_active" to true)
            body.required("fcm_token")
            store.pushTokens[body.required("device_uid")] = obj("user_ulid" to user.id, "fcm_token" to body.str("fcm_token"), "status" to status)
            data(status)
        }

        route("DELETE", "devices/push-token") { req ->
            requireUser(req)
            val removed = store.pushTokens.remove(req.query["device_uid"] ?: invalid("The device_uid field is required.")) != null
            data(obj("deleted" to removed))
        }

        route("POST", "support/messages") { req ->
            val user = requireUser(req)
            val body = req.json()
            val ticket = "SUP-${1000 + store.notices.size}"
            store.notify(user.id, "সহায়তা অনুরোধ গৃহীত", "Support request received", "Ticket $ticket: ${body.required("subject")}")
            data(obj("public_id" to newUlid(), "category" to (body.str("category") ?: "general"), "subject" to body.required("subject"),
                "message" to "Thank you. Ticket $ticket is open (${body.required("message").length} characters received).",
                "status" to "open", "created_at" to store.now()), 201)
        }

        route("GET", "notifications") { req ->
            val user = requireUser(req)
            data(store.notices.filter { it.userId == user.id }.sortedByDescending { it.createdAt }.map { store.noticeJson(it) })
        }

        route("POST", "notifications/read-all") { req ->
            val user = requireUser(req)
            val unread = store.notices.filter { it.userId == user.id && it.readAt == null }
            unread.forEach { it.readAt = store.now() }
            data(obj("updated_count" to unread.size))
        }

        route("POST", "notifications/{notice}/read") { req ->
            val user = requireUser(req)
            val n = store.notices.firstOrNull { it.id == req.param("notice") && it.userId == user.id } ?: notFound("Notification")
            if (n.readAt == null) n.readAt = store.now()
            data(store.noticeJson(n))
        }

        // -- gallery --
        route("GET", "gallery/albums") { req ->
            val eventId = req.query["event_ulid"]
            data(store.albums.values.filter { eventId == null || it.eventId == eventId }.map { store.albumJson(it, req.host) })
        }

        route("GET", "gallery/albums/{album}/photos") { req ->
            val album = store.albums[req.param("album")] ?: notFound("Album")
            data(album.photos.map { store.photoJson(it, album, req.host) })
        }

        route("GET", "gallery/photos/{photo}/media") { req ->
            val photo = store.albums.values.flatMap { it.photos }.firstOrNull { it.id == req.param("photo") } ?: notFound("Photo")
            bytes("image/png", photo.png)
        }

        // -- community --
        route("GET", "community/posts") { req ->
            val viewer = requireUser(req)
            val q = req.query["q"]
            val status = req.query["status"] ?: "active"
            page(req, store.posts.values.filter { p ->
                p.status == status && p.status != "deleted" &&
                    (req.query["post_type"] == null || p.type == req.query["post_type"]) &&
                    (req.query["batch_ulid"] == null || p.batchId == req.query["batch_ulid"]) &&
                    (req.query["event_ulid"] == null || p.eventId == req.query["event_ulid"]) &&
                    (q == null || p.body.contains(q, true) || p.title?.contains(q, true) == true)
            }.sortedWith(compareByDescending<Post> { it.pinned }.thenByDescending { it.createdAt }).map { store.postJson(it, viewer) }, 20)
        }

        route("POST", "community/posts") { req ->
            val user = requireUser(req)
            val body = req.json()
            val batchId = body.str("batch_ulid")?.also { if (it !in store.batches) invalid("Unknown batch.") }
            val eventId = body.str("event_ulid")?.also { if (it !in store.events) invalid("Unknown event.") }
            val post = Post(newUlid(), user.id, body.str("post_type") ?: "general", body.str("title"), body.required("body"), batchId, eventId,
                body.bool("is_pinned") == true && store.canModerate(user), store.now())
            store.posts[post.id] = post
            data(store.postJson(post, user), 201)
        }

        route("DELETE", "community/posts/{post}") { req ->
            val user = requireUser(req)
            val post = store.posts[req.param("post")]?.takeIf { it.status != "deleted" } ?: notFound("Post")
            if (post.authorId != user.id && !store.canModerate(user)) throw ApiError(403, "FORBIDDEN", "Only the author or a moderator can delete this post.")
            post.status = "deleted"
            data(obj("deleted" to true, "public_id" to post.id, "status" to post.status))
        }

        route("GET", "community/posts/{post}/comments") { req ->
            val viewer = requireUser(req)
            val post = store.posts[req.param("post")]?.takeIf { it.status != "deleted" } ?: notFound("Post")
            val withModerated = req.query["include_moderated"] == "true"
            page(req, store.comments.values.filter { it.postId == post.id && (it.status == "active" || withModerated && it.status == "hidden") }
                .sortedBy { it.createdAt }.map { store.commentJson(it, viewer) }, 30)
        }

        route("POST", "community/posts/{post}/comments") { req ->
            val user = requireUser(req)
            val post = store.posts[req.param("post")]?.takeIf { it.status == "active" } ?: notFound("Post")
            val comment = Comment(newUlid(), post.id, user.id, req.json().required("body"), store.now())
            store.comments[comment.id] = comment
            if (post.authorId != user.id) store.notify(post.authorId, "নতুন মন্তব্য", "New comment", "${user.fullName} commented on your post.")
            data(store.commentJson(comment, user), 201)
        }

        route("DELETE", "community/comments/{comment}") { req ->
            val user = requireUser(req)
            val c = store.comments[req.param("comment")]?.takeIf { it.status != "deleted" } ?: notFound("Comment")
            if (c.authorId != user.id && !store.canModerate(user)) throw ApiError(403, "FORBIDDEN", "Only the author or a moderator can delete this comment.")
            c.status = "deleted"
            data(obj("deleted" to true, "public_id" to c.id, "status" to c.status))
        }

        route("POST", "community/posts/{post}/reactions") { req ->
            val user = requireUser(req)
            val post = store.posts[req.param("post")]?.takeIf { it.status == "active" } ?: notFound("Post")
            val type = req.json().required("reaction_type")
            if (type !in setOf("like", "celebrate", "heart", "support")) invalid("Unknown reaction type.")
            post.reactions[user.id] = type
            data(reactionSummary(post, user))
        }

        route("DELETE", "community/posts/{post}/reactions") { req ->
            val user = requireUser(req)
            val post = store.posts[req.param("post")]?.takeIf { it.status == "active" } ?: notFound("Post")
            post.reactions.remove(user.id)
            data(reactionSummary(post, user))
        }

        route("POST", "community/reports") { req ->
            val user = requireUser(req)
            val body = req.json()
            val targetId = body.required("target_ulid")
            val (preview, status) = when (body.required("target_type")) {
                "post" -> store.posts[targetId]?.let { it.body to it.status }
                "comment" -> store.comments[targetId]?.let { it.body to it.status }
                else -> invalid("The target_type must be post or comment.")
            } ?: notFound("Report target")
            data(obj(
                "public_id" to newUlid(), "target_type" to body.str("target_type"), "target_ulid" to targetId, "target_preview" to preview.take(80),
                "target_status" to status, "reason_code" to body.required("reason_code"), "details" to body.str("details"), "status" to "open",
                "reporter" to obj("user_ulid" to user.id, "full_name" to user.fullName), "created_at" to store.now(),
            ), 201)
        }

        // -- connections --
        route("GET", "connections") { req ->
            val user = requireUser(req)
            val status = req.query["status"] ?: "all"
            page(req, store.connections.values.filter { c ->
                user.id in setOf(c.fromUser, c.toUser) && when (status) {
                    "all" -> true
                    "pending_incoming" -> c.status == "pending" && c.toUser == user.id
                    "pending_outgoing" -> c.status == "pending" && c.fromUser == user.id
                    else -> c.status == status
                }
            }.sortedByDescending { it.createdAt }.map { store.connectionJson(it, user) }, 20)
        }

        route("POST", "connections/request") { req ->
            val user = requireUser(req)
            val body = req.json()
            val recipient = body.str("recipient_user_ulid")?.let { store.users[it] ?: notFound("User") }
                ?: body.str("recipient_alumni_ulid")?.let { id ->
                    val a = store.alumni[id] ?: notFound("Alumni")
                    store.user(a.userId) ?: throw ApiError(422, "ALUMNI_NOT_LINKED", "This alumnus has no account to connect with.")
                } ?: invalid("A recipient is required.")
            if (recipient.id == user.id) invalid("You cannot connect with yourself.")
            if (store.connections.values.any { setOf(it.fromUser, it.toUser) == setOf(user.id, recipient.id) && it.status in setOf("pending", "accepted") }) {
                throw ApiError(409, "CONNECTION_EXISTS", "A connection with this alumnus already exists.")
            }
            val c = Connection(newUlid(), user.id, recipient.id, store.now())
            store.connections[c.id] = c
            store.notify(recipient.id, "সংযোগের অনুরোধ", "Connection request", "${user.fullName} wants to connect.")
            data(store.connectionJson(c, user), 201)
        }

        route("POST", "connections/{connection}/respond") { req ->
            val user = requireUser(req)
            val c = store.connections[req.param("connection")]?.takeIf { user.id in setOf(it.fromUser, it.toUser) } ?: notFound("Connection")
            val action = req.json().required("action")
            if (action !in setOf("accept", "decline")) invalid("The action must be accept or decline.")
            if (c.toUser != user.id || c.status != "pending") throw ApiError(409, "CONNECTION_NOT_PENDING", "Only a pending request sent to you can be answered.")
            c.status = if (action == "accept") "accepted" else "declined"
            if (action == "accept") store.notify(c.fromUser, "সংযোগ গৃহীত", "Connection accepted", "${user.fullName} accepted your request.")
            data(store.connectionJson(c, user))
        }

        route("DELETE", "connections/{connection}") { req ->
            val user = requireUser(req)
            val c = store.connections[req.param("connection")]?.takeIf { user.id in setOf(it.fromUser, it.toUser) } ?: notFound("Connection")
            store.connections.remove(c.id)
            data(obj("deleted" to true, "public_id" to c.id, "status" to if (c.status == "pending") "cancelled" else "removed"))
        }

        // -- polls --
        route("GET", "polls") { req ->
            val user = requireUser(req)
            val status = req.query["status"] ?: "open"
            page(req, store.polls.values.filter { p ->
                (status == "all" || p.status == status) && (req.query["poll_type"] == null || p.type == req.query["poll_type"]) &&
                    (req.query["event_ulid"] == null || p.eventId == req.query["event_ulid"]) &&
                    (req.query["batch_ulid"] == null || p.batchId == req.query["batch_ulid"])
            }.sortedByDescending { it.createdAt }.map { store.pollJson(it, user) }, 20)
        }

        route("POST", "polls/{poll}/vote") { req ->
            val user = requireUser(req)
            val key = req.idempotencyKey ?: throw ApiError(400, "IDEMPOTENCY_KEY_REQUIRED", "Voting needs an Idempotency-Key header.")
            val poll = store.polls[req.param("poll")] ?: notFound("Poll")
            val existing = poll.votes[user.id]
            if (existing != null && existing.key == key) {
                return@route data(obj("poll" to store.pollJson(poll, user), "ballot_receipt_hash" to existing.receipt, "replayed" to true))
            }
            if (existing != null) throw ApiError(409, "ALREADY_VOTED", "You have already voted in this poll.")
            if (poll.status != "open") throw ApiError(409, "POLL_CLOSED", "This poll is closed.")
            val option = req.json().required("option_ulid")
            if (poll.options.none { it.id == option }) invalid("The option does not belong to this poll.")
            val vote = Vote(option, key, sha256Hex("${poll.id}|${user.id}|$option|$key"))
            poll.votes[user.id] = vote
            data(obj("poll" to store.pollJson(poll, user), "ballot_receipt_hash" to vote.receipt, "replayed" to false))
        }
    }

    private fun reactionSummary(post: Post, viewer: User) = obj(
        "post_ulid" to post.id, "viewer_reaction" to post.reactions[viewer.id], "reactions_count" to post.reactions.size,
        "reaction_counts" to store.reactionCounts(post),
    )

    /** A registration from a CreateRegistrationRequestDto or SpotRegistrationRequestDto body. */
    private fun createRegistration(e: Event, body: JsonObject, userId: String?, channel: String, proxy: Boolean): Registration {
        val name = body.required("primary_full_name")
        val phone = normalizeBdPhone(body.str("contact_phone")) ?: invalid("Enter a valid Bangladeshi mobile number.")
        val batchId = body.str("batch_ulid")?.also { if (it !in store.batches) invalid("Unknown batch.") }
        val attendees = (body["attendees"] as? kotlinx.serialization.json.JsonArray)?.map { it.jsonObject }.orEmpty()
        if (attendees.isEmpty()) invalid("At least one attendee is required.")
        val items = attendees.map { a ->
            val itemId = a.required("registration_item_ulid")
            e.items.firstOrNull { it.id == itemId && it.active } ?: invalid("Unknown or inactive registration item $itemId.")
        }
        val reg = store.newRegistration(e, userId, channel, name, phone, body.str("contact_email"), batchId, proxy)
        attendees.zip(items).forEach { (a, item) ->
            store.addAttendee(reg, a.required("full_name"), item, a.str("t_shirt_size"), a.str("food_preference") ?: "standard", a.str("age_group"))
        }
        return reg
    }

    // ---- Sync --------------------------------------------------------------------------------

    private fun applyOperations(body: JsonObject): JsonObject {
        val ops = (body["operations"] as? kotlinx.serialization.json.JsonArray)?.map { it.jsonObject } ?: invalid("The operations field is required.")
        val results = ops.map { applyOperation(it) }
        fun count(status: String) = results.count { (it["sync_status"] as JsonPrimitive).content == status }
        return obj(
            "processed_count" to results.size, "applied_count" to count("applied"), "duplicate_count" to count("duplicate_ignored"),
            "conflict_count" to count("conflict_flagged"), "rejected_count" to count("rejected"), "results" to results,
        )
    }

    private fun applyOperation(op: JsonObject): JsonObject {
        val uuid = op.str("operation_uuid") ?: return outcome("", "rejected", reason = "operation_uuid is required")
        store.syncedOps[uuid]?.let { prior -> return JsonObject(prior + ("sync_status" to JsonPrimitive("duplicate_ignored"))) }
        val result = decide(uuid, op)
        if ((result["sync_status"] as JsonPrimitive).content != "rejected") store.syncedOps[uuid] = result
        return result
    }

    private fun outcome(uuid: String, status: String, a: Attendee? = null, conflict: String? = null, reason: String? = null) = obj(
        "operation_uuid" to uuid, "sync_status" to status, "conflict_ulid" to conflict,
        "registration_ulid" to a?.regId, "attendee_uid" to a?.uid, "reason" to reason,
    )

    private fun decide(uuid: String, op: JsonObject): JsonObject {
        val e = store.events[op.str("event_ulid")] ?: return outcome(uuid, "rejected", reason = "Unknown event.")
        val payload = op["payload"] as? JsonObject ?: JsonObject(emptyMap())
        val type = op.str("operation_type")
        if (type == "spot_registration") return spotFromSync(uuid, e, op, payload)
        val uid = op.str("attendee_uid")?.let { store.spotAttendeeIds[it] ?: it }
        val a = uid?.let { store.attendee(it) }?.takeIf { store.regOf(it).eventId == e.id }
            ?: return outcome(uuid, "rejected", reason = "Attendee is not registered for this event.")
        val reg = store.regOf(a)
        when (type) {
            "check_in", "manual_check_in" -> {
                payload.str("qr_payload")?.let { token ->
                    val parts = token.split('.')
                    if (parts.size != 6 || parts[1] != store.tenantId || parts[2] != e.id || parts[3] != a.uid || !store.signer.verify(token)) {
                        return outcome(uuid, "rejected", a, reason = "QR token is not valid for this attendee.")
                    }
                    if (sha256Hex(token) in store.revokedHashes(e.id)) return outcome(uuid, "rejected", a, reason = "QR pass has been revoked.")
                }
                if (reg.status != "paid") return outcome(uuid, "rejected", a, reason = "Registration is not paid.")
                if (a.attendance == "cancelled") return outcome(uuid, "rejected", a, reason = "Attendee is cancelled.")
                if (a.attendance == "checked_in") {
                    return conflict(uuid, e, a, "duplicate_check_in", store.checkInOps[a.uid], null, "Already checked in at ${a.checkedInAt} (${a.checkedInCounter ?: "unknown counter"}).")
                }
                a.attendance = "checked_in"
                a.checkedInAt = op.str("local_timestamp") ?: store.now()
                a.checkedInCounter = op.str("counter_code")
                store.checkInOps[a.uid] = uuid
                return outcome(uuid, "applied", a)
            }
            "distribute_item", "distribution", "distribute" -> {
                val code = op.str("distribution_item_code") ?: payload.str("item_code")
                val item = e.distItems.firstOrNull { it.code == code } ?: return outcome(uuid, "rejected", a, reason = "Unknown distribution item $code.")
                if (reg.status != "paid" || a.attendance == "cancelled") return outcome(uuid, "rejected", a, reason = "Attendee is not eligible for distribution.")
                if (a.distributed.count { it == item.code } >= item.max) {
                    return conflict(uuid, e, a, "distribution_limit", null, item.code, "${item.titleEn} limit of ${item.max} already reached.")
                }
                a.distributed += item.code
                return outcome(uuid, "applied", a)
            }
            else -> return outcome(uuid, "rejected", a, reason = "Unsupported operation type $type.")
        }
    }

    private fun conflict(uuid: String, e: Event, a: Attendee, type: String, existing: String?, itemCode: String?, reason: String): JsonObject {
        val c = Conflict(newUlid(), e.id, a, type, existing, uuid, itemCode, store.now())
        store.conflicts += c
        return outcome(uuid, "conflict_flagged", a, c.id, reason)
    }

    /** An offline spot registration: the server's ids replace the device's temporary ones. */
    private fun spotFromSync(uuid: String, e: Event, op: JsonObject, p: JsonObject): JsonObject {
        store.spotByOperation[uuid]?.let { regId ->
            return outcome(uuid, "duplicate_ignored", store.registrations.getValue(regId).attendees.first())
        }
        if (!e.allowSpot) return outcome(uuid, "rejected", reason = "Spot registration is closed for this event.")
        val item = e.items.firstOrNull { it.id == p.str("registration_item_ulid") && it.active }
            ?: return outcome(uuid, "rejected", reason = "Unknown or inactive registration item.")
        val name = p.str("primary_full_name") ?: return outcome(uuid, "rejected", reason = "Name is required.")
        val phone = normalizeBdPhone(p.str("contact_phone")) ?: return outcome(uuid, "rejected", reason = "Invalid phone number.")
        val reg = store.newRegistration(e, null, "spot", name, phone, null, p.str("batch_ulid")?.takeIf { it in store.batches })
        val a = store.addAttendee(reg, name, item, p.str("t_shirt_size"), p.str("food_preference") ?: "standard")
        if (p.bool("collect_cash_now") != false) reg.paid = p.num("cash_amount")?.let { BigDecimal.valueOf(it) } ?: reg.total
        store.settle(reg)
        if (p.bool("auto_check_in") == true && reg.status == "paid") {
            a.attendance = "checked_in"; a.checkedInAt = op.str("local_timestamp") ?: store.now(); a.checkedInCounter = op.str("counter_code")
        }
        op.str("attendee_uid")?.let { store.spotAttendeeIds[it] = a.uid }
        store.spotByOperation[uuid] = reg.id
        return outcome(uuid, "applied", a)
    }

    // ---- Documents ---------------------------------------------------------------------------

    private fun receiptPdf(p: Payment): ByteArray {
        val reg = store.registrations.getValue(p.regId)
        val e = store.events.getValue(reg.eventId)
        val lines = listOf(
            "Receipt ${p.receiptNumber}", "Registration ${reg.number}", "Name: ${reg.primaryName}", "Event: ${e.titleEn}",
            "Paid via ${p.method.provider}: BDT ${money(p.amount)}", "Reference: ${p.reference ?: "-"}", "Verified: ${p.verifiedAt}",
        )
        return pdfDocument(listOf(Pdf.text(50, 780, 20, "Demo High School") + lines.mapIndexed { i, l -> Pdf.text(50, 730 - i * 24, 13, l) }.joinToString("")))
    }

    private fun epassPdf(pass: Pass): ByteArray {
        val reg = store.registrations.getValue(pass.regId)
        val e = store.events.getValue(reg.eventId)
        val a = reg.attendees.first { it.uid == pass.attendeeUid }
        val front = Pdf.text(50, 780, 22, "E-Pass ${pass.number}") + Pdf.text(50, 745, 14, e.titleEn) +
            Pdf.text(50, 722, 12, "${e.venue}, ${e.startsAt}") + Pdf.text(50, 690, 14, "${a.fullName} (${a.type})") +
            Pdf.text(50, 668, 12, "Registration ${reg.number}") + Pdf.qr(170, 330, 255, pass.token) +
            Pdf.text(50, 300, 10, "Show this QR code at the gate.")
        val back = Pdf.text(50, 780, 16, "Event guidelines") +
            listOf("Keep this pass until the event ends.", "Items are handed out once per attendee.", "Revoked passes are refused at the gate.")
                .mapIndexed { i, l -> Pdf.text(50, 740 - i * 22, 12, l) }.joinToString("")
        return pdfDocument(listOf(front, back))
    }

    companion object {
        private const val JSON_TYPE = "application/json; charset=utf-8"

        /** Starts the stand-in on 127.0.0.1 at [port]; 0 picks a free port. */
        fun start(port: Int = 0): StubApiServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val executor = Executors.newFixedThreadPool(4)
            http.executor = executor
            val stub = StubApiServer(http, executor)
            http.createContext("/") { stub.handle(it) }
            http.start()
            return stub
        }

        /** Runs the stand-in for a person to try: the port is the first argument, 8000 by default. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = start(args.firstOrNull()?.toInt() ?: 8000)
            println("Stand-in API server on http://${stub.hostAndPort} (enter ${stub.hostAndPort} as the institution host)")
            println("Demo accounts: 01700000001 (volunteer) and 01700000002 (guest), password ${StubStore.DEMO_PASSWORD}")
        }
    }
}
