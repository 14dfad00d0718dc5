// Stand-in for the app's API server (not part of the app): its in-memory records, the seed data of
// one demo institution, and the JSON shapes the app's client reads.
package com.renvovex.stubs.server

import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject

class User(
    val id: String, var fullName: String, val phone: String, val email: String?, val password: String,
    val locale: String = "bn", val roles: List<String> = listOf("alumni"), val permissions: List<String> = emptyList(),
    val unlocksVolunteerMode: Boolean = false,
) {
    val membershipId = newUlid()
    var alumniId: String? = null
}

class Batch(val id: String, val code: String, val nameBn: String, val nameEn: String, val year: Int, val grade: String?)
class RegItem(val id: String, val type: String, val titleBn: String, val titleEn: String, val fee: BigDecimal, val minAge: Int? = null, val maxAge: Int? = null, val active: Boolean = true)
class DistItem(val id: String, val code: String, val titleBn: String, val titleEn: String, val max: Int, val sort: Int)
class ScheduleItem(val id: String, val titleBn: String, val titleEn: String, val descEn: String?, val hall: String?, val lead: String?, val startsAt: String, val endsAt: String?, val sort: Int)

class Event(
    val id: String, val slug: String, val titleBn: String, val titleEn: String, val venue: String,
    val startsAt: String, val endsAt: String, val allowSpot: Boolean,
) {
    val items = mutableListOf<RegItem>()
    val distItems = mutableListOf<DistItem>()
    val schedule = mutableListOf<ScheduleItem>()
}

class Attendee(
    val uid: String, val regId: String, val fullName: String, val type: String, val itemId: String,
    val tShirt: String?, val ageGroup: String?, val food: String?, val fee: BigDecimal,
) {
    var attendance = "pending"
    var checkedInAt: String? = null
    var checkedInCounter: String? = null
    val distributed = mutableListOf<String>()
}

class Registration(
    val id: String, val number: String, val eventId: String, val userId: String?, val channel: String,
    val isProxy: Boolean, val primaryName: String, val phone: String, val email: String?, val batchId: String?,
    val registeredAt: String,
) {
    var status = "pending_payment"
    var paid: BigDecimal = BigDecimal.ZERO
    val attendees = mutableListOf<Attendee>()
    val total: BigDecimal get() = attendees.fold(BigDecimal.ZERO) { a, b -> a + b.fee }
}

class Pass(val id: String, val number: String, val regId: String, val attendeeUid: String, val token: String, val issuedAt: String) {
    var status = "active"
    var revokedAt: String? = null
    var revokeReason: String? = null
}

class PaymentMethod(val id: String, val provider: String, val accountName: String?, val accountNumber: String?, val instrBn: String?, val instrEn: String?, val active: Boolean)

class Payment(
    val id: String, val regId: String, val method: PaymentMethod, val amount: BigDecimal, val reference: String?,
    val payerPhone: String?, val notes: String?, val proof: ByteArray?, val submittedAt: String,
) {
    var status = "pending"
    var receiptNumber = "PENDING"
    var verifiedAt: String? = null
    var verificationId: String? = null
    var verificationNotes: String? = null
}

class Alumni(val id: String, val code: String, var userId: String?) {
    var fullName = ""
    var batchId: String? = null
    var phone: String? = null
    var email: String? = null
    var profession: String? = null
    var organization: String? = null
    var city: String? = null
    var country: String? = null
    var bloodGroup: String? = null
    var emergencyPhone: String? = null
    var tShirt: String? = null
    var bioBn: String? = null
    var bioEn: String? = null
    var directoryVisibility = "institution_members"
    var bloodGroupVisibility = "private"
    var emergencyVisibility = "private"
    var verification = "verified"
    var photo: ByteArray? = null
    var photoType = "image/jpeg"
}

class Post(val id: String, val authorId: String, val type: String, val title: String?, val body: String, val batchId: String?, val eventId: String?, val pinned: Boolean, val createdAt: String) {
    var status = "active"
    var updatedAt = createdAt
    val reactions = linkedMapOf<String, String>()
}

class Comment(val id: String, val postId: String, val authorId: String, val body: String, val createdAt: String) {
    var status = "active"
    var updatedAt = createdAt
}

class Connection(val id: String, val fromUser: String, val toUser: String, val createdAt: String) {
    var status = "pending"
}

class PollOption(val id: String, val labelBn: String, val labelEn: String, val sort: Int)
class Vote(val optionId: String, val key: String, val receipt: String)
class Poll(
    val id: String, val type: String, val titleBn: String, val titleEn: String, val descEn: String?, var status: String,
    val showBeforeClose: Boolean, val eventId: String?, val batchId: String?, val startsAt: String, val endsAt: String?,
    val createdAt: String, val options: List<PollOption>,
) {
    var closedAt: String? = null
    val votes = mutableMapOf<String, Vote>()
}

class Photo(val id: String, val albumId: String, val captionBn: String?, val captionEn: String?, val png: ByteArray, val sort: Int, val createdAt: String)
class Album(val id: String, val eventId: String?, val titleBn: String, val titleEn: String, val descEn: String?) {
    val photos = mutableListOf<Photo>()
}

class Announcement(val id: String, val eventId: String?, val batchId: String?, val titleBn: String, val titleEn: String, val bodyBn: String, val bodyEn: String, val priority: String, val pinned: Boolean, val publishedAt: String)
class Notice(val id: String, val userId: String, val titleBn: String, val titleEn: String, val bodyBn: String?, val bodyEn: String?, val createdAt: String) {
    var readAt: String? = null
}
class Conflict(val id: String, val eventId: String, val attendee: Attendee?, val type: String, val existingOp: String?, val conflictingOp: String, val itemCode: String?, val detectedAt: String)

/** Every record of the stand-in, seeded with one demo institution. Callers hold [StubStore.lock]. */
class StubStore {
    val lock = Any()
    val signer = QrSigner()
    val tenantId = newUlid()
    val institutionId = newUlid()
    val users = linkedMapOf<String, User>()
    val sessions = mutableMapOf<String, Pair<String, String?>>()
    val revokedDevices = mutableSetOf<String>()
    val batches = linkedMapOf<String, Batch>()
    val events = linkedMapOf<String, Event>()
    val registrations = linkedMapOf<String, Registration>()
    val passes = linkedMapOf<String, Pass>()
    val methods = linkedMapOf<String, PaymentMethod>()
    val payments = linkedMapOf<String, Payment>()
    val alumni = linkedMapOf<String, Alumni>()
    val posts = linkedMapOf<String, Post>()
    val comments = linkedMapOf<String, Comment>()
    val connections = linkedMapOf<String, Connection>()
    val polls = linkedMapOf<String, Poll>()
    val albums = linkedMapOf<String, Album>()
    val announcements = mutableListOf<Announcement>()
    val notices = mutableListOf<Notice>()
    val pushTokens = mutableMapOf<String, JsonObject>()
    val conflicts = mutableListOf<Conflict>()
    val syncedOps = mutableMapOf<String, JsonObject>()
    val spotAttendeeIds = mutableMapOf<String, String>()
    val spotByOperation = mutableMapOf<String, String>()
    val checkInOps = mutableMapOf<String, String>()
    val idempotent = mutableMapOf<String, Pair<Int, String>>()
    private var regCounter = 1000
    private var passCounter = 5000
    private var receiptCounter = 100
    private var alumniCounter = 1

    fun now(): String = Instant.now().toString()
    fun user(id: String?) = id?.let { users[it] }
    fun regOf(a: Attendee) = registrations.getValue(a.regId)
    fun attendee(uid: String) = registrations.values.flatMap { it.attendees }.firstOrNull { it.uid == uid }
    fun alumniOf(u: User?) = u?.alumniId?.let { alumni[it] }
    fun nextRegNumber() = "RV-${++regCounter}"
    fun nextAlumniCode(year: Int?) = "ALM-${year ?: 0}-%04d".format(alumniCounter++)

    fun newRegistration(event: Event, userId: String?, channel: String, name: String, phone: String, email: String?, batchId: String?, proxy: Boolean = false) =
        Registration(newUlid(), nextRegNumber(), event.id, userId, channel, proxy, name, phone, email, batchId, now()).also { registrations[it.id] = it }

    fun addAttendee(reg: Registration, name: String, item: RegItem, tShirt: String? = null, food: String? = "standard", ageGroup: String? = null) =
        Attendee(newUlid(), reg.id, name, item.type, item.id, tShirt, ageGroup, food, item.fee).also { reg.attendees += it }

    /** Marks the registration paid or partly paid from its payments and issues passes once paid. */
    fun settle(reg: Registration) {
        if (reg.status == "cancelled") return
        reg.status = when {
            reg.paid >= reg.total -> "paid"
            reg.paid > BigDecimal.ZERO -> "partially_paid"
            else -> "pending_payment"
        }
        if (reg.status == "paid") {
            reg.attendees.filter { a -> a.attendance != "cancelled" && passes.values.none { it.attendeeUid == a.uid } }.forEach { a ->
                val pass = Pass(newUlid(), "P-${++passCounter}", reg.id, a.uid, signer.sign(tenantId, reg.eventId, a.uid), now())
                passes[pass.id] = pass
            }
        }
    }

    fun passesOf(reg: Registration) = passes.values.filter { it.regId == reg.id }
    fun activePass(a: Attendee) = passes.values.firstOrNull { it.attendeeUid == a.uid && it.status == "active" }
    fun revokedHashes(eventId: String) = passes.values.filter { it.status == "revoked" && registrations[it.regId]?.eventId == eventId }.map { sha256Hex(it.token) }

    /** Staff review of manual payments: one with a transaction reference or proof is approved. */
    fun reviewPendingPayments() {
        payments.values.filter { it.status == "pending" }.forEach { p ->
            val reg = registrations.getValue(p.regId)
            p.verificationId = newUlid()
            p.verifiedAt = now()
            if (p.reference != null || p.proof != null) {
                p.status = "approved"
                p.receiptNumber = "RCT-${++receiptCounter}"
                reg.paid += p.amount
                settle(reg)
                reg.userId?.let { notify(it, "পেমেন্ট অনুমোদিত", "Payment approved", "Receipt ${p.receiptNumber} for ${reg.number} is ready.") }
            } else {
                p.status = "rejected"
                p.verificationNotes = "No transaction reference or proof to match the transfer."
            }
        }
    }

    fun notify(userId: String, titleBn: String, titleEn: String, body: String?) {
        notices += Notice(newUlid(), userId, titleBn, titleEn, body, body, now())
    }

    fun areConnected(a: String?, b: String?) =
        a != null && b != null && connections.values.any { it.status == "accepted" && setOf(it.fromUser, it.toUser) == setOf(a, b) }

    // ---- JSON shapes, as the app's DTOs read them -------------------------------------------

    fun userJson(u: User) = obj("public_id" to u.id, "full_name" to u.fullName, "phone_normalized" to u.phone, "email" to u.email, "preferred_locale" to u.locale)

    fun membershipJson(u: User) = obj(
        "public_id" to u.membershipId, "tenant_ulid" to tenantId, "status" to "active",
        "roles" to u.roles.map { obj("slug" to it) }, "permissions" to u.permissions,
        "unlocks_volunteer_mode" to u.unlocksVolunteerMode,
    )

    fun authJson(u: User, token: String?) = obj(
        "token" to token, "user" to userJson(u), "current_membership" to membershipJson(u), "memberships" to listOf(membershipJson(u)),
    )

    fun institutionJson() = obj(
        "tenant_ulid" to tenantId, "slug" to "demo-high-school", "default_locale" to "bn", "timezone" to "Asia/Dhaka", "currency" to "BDT",
        "qr_signing_public_key" to signer.publicKeyBase64, "qr_signing_key_version" to signer.keyVersion,
        "institution" to obj("public_id" to institutionId, "name_bn" to "ডেমো উচ্চ বিদ্যালয়", "name_en" to "Demo High School", "institution_type" to "school"),
        "branding" to obj("primary_color" to "#0F766E", "secondary_color" to "#F59E0B"),
    )

    fun batchJson(b: Batch) = obj("public_id" to b.id, "batch_code" to b.code, "name_bn" to b.nameBn, "name_en" to b.nameEn, "passing_year" to b.year, "class_grade" to b.grade)

    fun itemJson(i: RegItem) = obj(
        "public_id" to i.id, "attendee_type" to i.type, "title_bn" to i.titleBn, "title_en" to i.titleEn,
        "min_age" to i.minAge, "max_age" to i.maxAge, "fee_amount" to money(i.fee), "currency" to "BDT", "is_active" to i.active,
    )

    fun eventJson(e: Event) = obj(
        "public_id" to e.id, "slug" to e.slug, "title_bn" to e.titleBn, "title_en" to e.titleEn, "venue_name" to e.venue,
        "starts_at" to e.startsAt, "ends_at" to e.endsAt, "allow_spot_registration" to e.allowSpot, "currency" to "BDT",
        "items" to e.items.map { itemJson(it) },
    )

    fun scheduleJson(e: Event, s: ScheduleItem) = obj(
        "public_id" to s.id, "event_ulid" to e.id, "title_bn" to s.titleBn, "title_en" to s.titleEn, "description_en" to s.descEn,
        "venue_hall" to s.hall, "speaker_or_lead" to s.lead, "starts_at" to s.startsAt, "ends_at" to s.endsAt, "sort_order" to s.sort, "is_published" to true,
    )

    fun announcementJson(a: Announcement) = obj(
        "public_id" to a.id, "event_ulid" to a.eventId, "batch_ulid" to a.batchId, "title_bn" to a.titleBn, "title_en" to a.titleEn,
        "body_bn" to a.bodyBn, "body_en" to a.bodyEn, "priority" to a.priority, "is_pinned" to a.pinned, "is_published" to true,
        "published_at" to a.publishedAt, "author_name" to "Alumni Association Office",
    )

    fun methodJson(m: PaymentMethod) = obj(
        "public_id" to m.id, "provider_code" to m.provider, "account_name" to m.accountName, "account_number" to m.accountNumber,
        "instructions_bn" to m.instrBn, "instructions_en" to m.instrEn, "is_active" to m.active,
    )

    fun attendeeJson(a: Attendee) = obj(
        "attendee_uid" to a.uid, "full_name" to a.fullName, "attendee_type" to a.type, "t_shirt_size" to a.tShirt, "age_group" to a.ageGroup,
        "food_preference" to a.food, "fee_amount" to money(a.fee), "attendance_status" to a.attendance,
        "checked_in_at" to a.checkedInAt, "checked_in_counter" to a.checkedInCounter,
    )

    fun passJson(p: Pass, host: String): JsonObject {
        val reg = registrations.getValue(p.regId)
        val a = reg.attendees.first { it.uid == p.attendeeUid }
        return obj(
            "public_id" to p.id, "pass_number" to p.number, "event_ulid" to reg.eventId, "registration_ulid" to reg.id,
            "registration_number" to reg.number, "attendee_uid" to a.uid, "attendee_name" to a.fullName, "attendee_type" to a.type,
            "t_shirt_size" to a.tShirt, "qr_payload" to p.token, "key_version" to signer.keyVersion, "status" to p.status,
            "issued_at" to p.issuedAt, "revoked_at" to p.revokedAt, "revoke_reason" to p.revokeReason,
            "epass_pdf_url" to "http://$host/api/v1/passes/${p.id}/epass.pdf",
        )
    }

    fun registrationJson(r: Registration, host: String): JsonObject {
        val e = events.getValue(r.eventId)
        return obj(
            "public_id" to r.id, "registration_number" to r.number, "event_ulid" to e.id, "event_title_bn" to e.titleBn, "event_title_en" to e.titleEn,
            "registration_channel" to r.channel, "is_proxy" to r.isProxy, "primary_full_name" to r.primaryName, "contact_phone_normalized" to r.phone,
            "batch" to r.batchId?.let { batches[it] }?.let { batchJson(it) }, "status" to r.status, "total_amount" to money(r.total),
            "paid_amount" to money(r.paid), "currency" to "BDT", "registered_at" to r.registeredAt,
            "attendees" to r.attendees.map { attendeeJson(it) }, "issued_passes" to passesOf(r).map { passJson(it, host) },
        )
    }

    fun paymentJson(p: Payment, host: String): JsonObject {
        val reg = registrations.getValue(p.regId)
        val e = events.getValue(reg.eventId)
        return obj(
            "public_id" to p.id, "receipt_number" to p.receiptNumber, "registration_ulid" to reg.id, "registration_number" to reg.number,
            "primary_full_name" to reg.primaryName, "event_ulid" to e.id, "event_title_bn" to e.titleBn, "event_title_en" to e.titleEn,
            "payment_method_ulid" to p.method.id, "provider_code" to p.method.provider, "amount" to money(p.amount), "refunded_amount" to "0.00",
            "net_amount" to money(p.amount), "currency" to "BDT", "transaction_reference" to p.reference,
            "payer_phone_normalized" to p.payerPhone, "has_proof" to (p.proof != null),
            "receipt_pdf_url" to (if (p.status == "approved") "http://$host/api/v1/payments/${p.id}/receipt.pdf" else null),
            "verification_status" to p.status, "notes" to p.notes, "submitted_at" to p.submittedAt,
            "verification" to p.verifiedAt?.let {
                obj("public_id" to p.verificationId, "decision" to p.status, "verifier_role_scope" to "institution_staff",
                    "verifier_name" to "Accounts Desk", "notes" to p.verificationNotes, "verified_at" to it)
            },
        )
    }

    fun alumniProfileJson(a: Alumni, host: String) = obj(
        "public_id" to a.id, "alumni_code" to a.code, "full_name" to a.fullName, "batch" to a.batchId?.let { batches[it] }?.let { batchJson(it) },
        "profession" to a.profession, "organization" to a.organization, "current_city" to a.city, "current_country" to a.country,
        "bio_bn" to a.bioBn, "bio_en" to a.bioEn, "has_photo" to (a.photo != null),
        "photo_url" to a.photo?.let { "http://$host/api/v1/alumni/${a.id}/photo" }, "blood_group" to a.bloodGroup,
        "verification_status" to a.verification, "phone_normalized" to a.phone, "email" to a.email, "t_shirt_size" to a.tShirt,
        "emergency_contact_phone" to a.emergencyPhone, "directory_visibility" to a.directoryVisibility,
        "blood_group_visibility" to a.bloodGroupVisibility, "emergency_contact_visibility" to a.emergencyVisibility,
        "has_linked_user" to (a.userId != null),
    )

    fun directoryJson(a: Alumni, viewer: User?): JsonObject {
        val showBlood = a.bloodGroupVisibility == "public" || (a.bloodGroupVisibility == "institution_members" && viewer != null)
        return obj(
            "public_id" to a.id, "alumni_code" to a.code, "full_name" to a.fullName, "batch" to a.batchId?.let { batches[it] }?.let { batchJson(it) },
            "profession" to a.profession, "organization" to a.organization, "current_city" to a.city, "current_country" to a.country,
            "bio_bn" to a.bioBn, "bio_en" to a.bioEn, "blood_group" to (if (showBlood) a.bloodGroup else null), "verification_status" to a.verification,
        )
    }

    fun authorJson(userId: String): JsonObject {
        val u = users.getValue(userId)
        val a = alumniOf(u)
        val b = a?.batchId?.let { batches[it] }
        return obj("user_ulid" to u.id, "alumni_ulid" to a?.id, "full_name" to u.fullName, "batch_name_bn" to b?.nameBn,
            "batch_name_en" to b?.nameEn, "profession" to a?.profession, "current_city" to a?.city)
    }

    fun reactionCounts(p: Post) = obj(*listOf("like", "celebrate", "heart", "support").map { t -> t to p.reactions.values.count { it == t } }.toTypedArray())

    fun postJson(p: Post, viewer: User) = obj(
        "public_id" to p.id, "post_type" to p.type, "title" to p.title, "body" to p.body, "status" to p.status, "is_pinned" to p.pinned,
        "comments_count" to comments.values.count { it.postId == p.id && it.status == "active" }, "reactions_count" to p.reactions.size,
        "reaction_counts" to reactionCounts(p), "viewer_reaction" to p.reactions[viewer.id], "author" to authorJson(p.authorId),
        "batch_ulid" to p.batchId, "batch_name_bn" to p.batchId?.let { batches[it]?.nameBn }, "batch_name_en" to p.batchId?.let { batches[it]?.nameEn },
        "event_ulid" to p.eventId, "event_title_bn" to p.eventId?.let { events[it]?.titleBn }, "event_title_en" to p.eventId?.let { events[it]?.titleEn },
        "can_edit" to (p.authorId == viewer.id), "can_moderate" to canModerate(viewer), "created_at" to p.createdAt, "updated_at" to p.updatedAt,
    )

    fun commentJson(c: Comment, viewer: User) = obj(
        "public_id" to c.id, "post_ulid" to c.postId, "body" to c.body, "status" to c.status, "author" to authorJson(c.authorId),
        "can_delete" to (c.authorId == viewer.id || canModerate(viewer)), "created_at" to c.createdAt, "updated_at" to c.updatedAt,
    )

    fun canModerate(u: User) = "community.moderate" in u.permissions

    fun connectionJson(c: Connection, viewer: User): JsonObject {
        val other = users.getValue(if (c.fromUser == viewer.id) c.toUser else c.fromUser)
        val a = alumniOf(other)
        val b = a?.batchId?.let { batches[it] }
        return obj(
            "public_id" to c.id, "status" to c.status, "direction" to (if (c.fromUser == viewer.id) "outgoing" else "incoming"),
            "counterpart" to obj(
                "user_ulid" to other.id, "alumni_ulid" to a?.id, "full_name" to other.fullName, "batch_name_bn" to b?.nameBn,
                "batch_name_en" to b?.nameEn, "passing_year" to b?.year, "profession" to a?.profession, "organization" to a?.organization,
                "current_city" to a?.city, "current_country" to a?.country, "verification_status" to a?.verification,
            ),
        )
    }

    fun pollJson(p: Poll, viewer: User): JsonObject {
        val visible = p.showBeforeClose || p.status == "closed"
        val total = p.votes.size
        return obj(
            "public_id" to p.id, "poll_type" to p.type, "title_bn" to p.titleBn, "title_en" to p.titleEn, "description_en" to p.descEn,
            "status" to p.status, "is_anonymous" to true, "show_results_before_close" to p.showBeforeClose, "starts_at" to p.startsAt,
            "ends_at" to p.endsAt, "closed_at" to p.closedAt, "batch_ulid" to p.batchId, "batch_name_en" to p.batchId?.let { batches[it]?.nameEn },
            "event_ulid" to p.eventId, "event_title_bn" to p.eventId?.let { events[it]?.titleBn }, "event_title_en" to p.eventId?.let { events[it]?.titleEn },
            "total_votes" to total, "has_voted" to (viewer.id in p.votes), "viewer_receipt_hash" to p.votes[viewer.id]?.receipt,
            "results_visible" to visible, "created_at" to p.createdAt,
            "options" to p.options.map { o ->
                val n = p.votes.values.count { it.optionId == o.id }
                obj("public_id" to o.id, "label_bn" to o.labelBn, "label_en" to o.labelEn, "sort_order" to o.sort,
                    "vote_count" to (if (visible) n else null), "vote_percentage" to (if (visible && total > 0) n * 100.0 / total else null))
            },
        )
    }

    fun albumJson(a: Album, host: String) = obj(
        "public_id" to a.id, "event_ulid" to a.eventId, "title_bn" to a.titleBn, "title_en" to a.titleEn, "description_en" to a.descEn,
        "photo_count" to a.photos.size, "cover_media_url" to a.photos.firstOrNull()?.let { "http://$host/api/v1/gallery/photos/${it.id}/media" },
        "is_published" to true,
    )

    fun photoJson(p: Photo, album: Album, host: String) = obj(
        "public_id" to p.id, "album_ulid" to album.id, "event_ulid" to album.eventId, "caption_bn" to p.captionBn, "caption_en" to p.captionEn,
        "mime_type" to "image/png", "file_size_bytes" to p.png.size, "media_url" to "http://$host/api/v1/gallery/photos/${p.id}/media",
        "sort_order" to p.sort, "created_at" to p.createdAt,
    )

    fun noticeJson(n: Notice) = obj(
        "public_id" to n.id, "title_bn" to n.titleBn, "title_en" to n.titleEn, "body_bn" to n.bodyBn, "body_en" to n.bodyEn,
        "read_at" to n.readAt, "created_at" to n.createdAt,
    )

    fun conflictJson(c: Conflict) = obj(
        "public_id" to c.id, "event_ulid" to c.eventId, "attendee_uid" to c.attendee?.uid, "attendee_name" to c.attendee?.fullName,
        "conflict_type" to c.type, "existing_operation_uuid" to c.existingOp, "conflicting_operation_uuid" to c.conflictingOp,
        "distribution_item_code" to c.itemCode, "status" to "open", "detected_at" to c.detectedAt,
    )

    fun snapshotJson(e: Event) = obj(
        "snapshot_generated_at" to now(),
        "expires_at" to ZonedDateTime.parse(e.endsAt).plusDays(1).toInstant().toString(),
        "tenant_ulid" to tenantId, "tenant_name_en" to "Demo High School",
        "event" to obj("public_id" to e.id, "slug" to e.slug, "title_bn" to e.titleBn, "title_en" to e.titleEn, "venue_name" to e.venue,
            "starts_at" to e.startsAt, "ends_at" to e.endsAt, "allow_spot_registration" to e.allowSpot, "currency" to "BDT"),
        "qr_signing_public_key" to signer.publicKeyBase64, "qr_signing_key_version" to signer.keyVersion,
        "revoked_token_hashes" to revokedHashes(e.id),
        "distribution_items" to e.distItems.map {
            obj("public_id" to it.id, "code" to it.code, "title_bn" to it.titleBn, "title_en" to it.titleEn,
                "max_per_attendee" to it.max, "is_active" to true, "sort_order" to it.sort)
        },
        "registration_items" to e.items.map { itemJson(it) },
        "batches" to batches.values.map { batchJson(it) },
        "attendees" to registrations.values.filter { it.eventId == e.id }.flatMap { r ->
            val b = r.batchId?.let { batches[it] }
            r.attendees.map { a ->
                obj("attendee_uid" to a.uid, "registration_ulid" to r.id, "registration_number" to r.number, "full_name" to a.fullName,
                    "primary_full_name" to r.primaryName, "contact_phone_normalized" to r.phone, "batch_ulid" to b?.id, "batch_code" to b?.code,
                    "batch_name_en" to b?.nameEn, "passing_year" to b?.year, "attendee_type" to a.type, "t_shirt_size" to a.tShirt,
                    "food_preference" to a.food, "registration_status" to r.status, "attendance_status" to a.attendance,
                    "checked_in_at" to a.checkedInAt, "checked_in_counter" to a.checkedInCounter,
                    "distributed_item_codes" to a.distributed.toList(), "qr_payload" to activePass(a)?.token)
            }
        },
    )

    // ---- Seed ------------------------------------------------------------------------------

    init { seed() }

    private fun seed() {
        val zone = ZoneId.of("Asia/Dhaka")
        val today = LocalDate.now(zone)
        fun at(day: LocalDate, h: Int, m: Int = 0) = ZonedDateTime.of(day, java.time.LocalTime.of(h, m), zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

        listOf(Triple(2005, "২০০৫", "SSC 2005"), Triple(2010, "২০১০", "SSC 2010"), Triple(2015, "২০১৫", "SSC 2015")).forEach { (y, bn, en) ->
            Batch(newUlid(), "B$y", "এসএসসি $bn", en, y, "10").also { batches[it.id] = it }
        }
        val (b2005, b2010, b2015) = batches.values.toList()

        val reunion = Event(newUlid(), "grand-reunion", "মহা পুনর্মিলনী", "Grand Alumni Reunion", "School Playground",
            at(today, 9), at(today, 21), allowSpot = true).also { events[it.id] = it }
        reunion.items += listOf(
            RegItem(newUlid(), "primary_alumni", "প্রাক্তন শিক্ষার্থী", "Alumni", BigDecimal("1500")),
            RegItem(newUlid(), "spouse", "স্বামী/স্ত্রী", "Spouse / Guest", BigDecimal("1000")),
            RegItem(newUlid(), "child", "শিশু", "Child (up to 12)", BigDecimal("500"), maxAge = 12),
            RegItem(newUlid(), "primary_alumni", "আর্লি বার্ড", "Early bird", BigDecimal("1200"), active = false),
        )
        reunion.distItems += listOf(
            DistItem(newUlid(), "LUNCH", "দুপুরের খাবার", "Lunch", 1, 1), DistItem(newUlid(), "TSHIRT", "টি-শার্ট", "T-shirt", 1, 2),
            DistItem(newUlid(), "KIT", "কিট ব্যাগ", "Welcome kit", 1, 3), DistItem(newUlid(), "COUPON", "খাবার কুপন", "Snack coupon", 2, 4),
        )
        reunion.schedule += listOf(
            ScheduleItem(newUlid(), "নিবন্ধন", "Registration and kit collection", "Gate desks open", "Main gate", null, at(today, 9), at(today, 10, 30), 1),
            ScheduleItem(newUlid(), "উদ্বোধন", "Opening ceremony", "Welcome by the head teacher", "Stage", "Head Teacher", at(today, 10, 30), at(today, 11, 30), 2),
            ScheduleItem(newUlid(), "স্মৃতিচারণ", "Batch memories", null, "Auditorium", "Batch leads", at(today, 11, 30), at(today, 13), 3),
            ScheduleItem(newUlid(), "মধ্যাহ্নভোজ", "Lunch", null, "Canteen", null, at(today, 13), at(today, 14, 30), 4),
            ScheduleItem(newUlid(), "সাংস্কৃতিক অনুষ্ঠান", "Cultural evening", "Music and drama", "Stage", "Cultural club", at(today, 17), at(today, 21), 5),
        )
        val seminarDay = today.plusDays(20)
        val seminar = Event(newUlid(), "career-seminar", "ক্যারিয়ার সেমিনার", "Career Mentorship Seminar", "School Auditorium",
            at(seminarDay, 15), at(seminarDay, 18), allowSpot = false).also { events[it.id] = it }
        seminar.items += listOf(
            RegItem(newUlid(), "primary_alumni", "প্রাক্তন শিক্ষার্থী", "Alumni", BigDecimal("250")),
            RegItem(newUlid(), "student", "শিক্ষার্থী", "Current student", BigDecimal.ZERO),
        )
        seminar.schedule += listOf(
            ScheduleItem(newUlid(), "আলোচনা", "Panel: careers abroad", null, "Auditorium", "Alumni panel", at(seminarDay, 15), at(seminarDay, 16, 30), 1),
            ScheduleItem(newUlid(), "মেন্টরিং", "One-to-one mentoring", null, "Classrooms", null, at(seminarDay, 16, 30), at(seminarDay, 18), 2),
        )

        listOf(
            PaymentMethod(newUlid(), "bkash", "Demo High School Alumni", "01800000001", "বিকাশে 'Send Money' করুন, রেফারেন্সে নিবন্ধন নম্বর দিন।", "Use bKash Send Money with your registration number as reference.", true),
            PaymentMethod(newUlid(), "nagad", "Demo High School Alumni", "01800000002", "নগদে টাকা পাঠান।", "Send with Nagad, then enter the transaction ID.", true),
            PaymentMethod(newUlid(), "rocket", null, "018000000033", null, "Rocket is not accepted this year.", false),
        ).forEach { methods[it.id] = it }

        val volunteer = addUser("Tanvir Ahmed", "+8801700000001", "volunteer@demo.school", roles = listOf("volunteer", "alumni"),
            permissions = listOf("operations.snapshot", "operations.sync", "registrations.spot", "community.moderate"), volunteer = true)
        val guest = addUser("Farhana Akter", "+8801700000002", "farhana@demo.school")
        addAlumni(volunteer, b2005, "Software Engineer", "Dhaka Tech Ltd", "Dhaka", "B+", "public")
        addAlumni(guest, b2010, "Physician", "City Hospital", "Chattogram", "O+", "institution_members")

        val first = listOf("Rahim", "Karim", "Sadia", "Nabila", "Imran", "Jamal", "Ayesha", "Tahmid", "Rupa", "Sabbir", "Mitu", "Fahim", "Nusrat",
            "Arif", "Shila", "Rakib", "Tania", "Mahin", "Sumaiya", "Hasan", "Lamia", "Zubair", "Priya", "Sajid", "Moushumi", "Rezaul", "Dilruba")
        val last = listOf("Uddin", "Hossain", "Islam", "Chowdhury", "Rahman", "Khan", "Begum", "Sarker", "Das")
        val jobs = listOf("Teacher", "Banker", "Engineer", "Doctor", "Entrepreneur", "Civil Servant", "Journalist", "Architect", "Lawyer")
        val cities = listOf("Dhaka", "Chattogram", "Sylhet", "Rajshahi", "Khulna", "London", "Toronto")
        val bloods = listOf("A+", "B+", "O+", "AB+", "A-", "O-")
        val members = first.mapIndexed { i, f ->
            val u = addUser("$f ${last[i % last.size]}", "+88017110000%02d".format(i + 1), null)
            val vis = when (i % 9) { 0, 4 -> "public"; 7 -> "private"; 8 -> "connections_only"; else -> "institution_members" }
            addAlumni(u, listOf(b2005, b2010, b2015)[i % 3], jobs[i % jobs.size], "Org ${i + 1}", cities[i % cities.size], bloods[i % bloods.size], vis)
            u
        }

        // Registrations for the reunion: the guest's own (paid), checked-in, unpaid, cancelled and revoked cases.
        val (alumniTier, spouseTier, childTier) = reunion.items
        fun paidReg(owner: User, batch: Batch, vararg extra: Pair<String, RegItem>): Registration {
            val r = newRegistration(reunion, owner.id, "self", owner.fullName, owner.phone, owner.email, batch.id)
            addAttendee(r, owner.fullName, alumniTier, "M")
            extra.forEach { (n, t) -> addAttendee(r, n, t, if (t == childTier) null else "L", ageGroup = if (t == childTier) "6-12" else null) }
            r.paid = r.total
            settle(r)
            return r
        }
        paidReg(guest, b2010, "Karim Akter" to spouseTier)
        paidReg(members[0], b2005).attendees[0].apply {
            attendance = "checked_in"; checkedInAt = at(today, 9, 15); checkedInCounter = "GATE-01"; distributed += "LUNCH"
        }
        paidReg(members[2], b2015, "Ayaan Islam" to childTier)
        paidReg(members[5], b2010, "Shirin Khan" to spouseTier).attendees[1].attendance = "cancelled"
        paidReg(members[3], b2005).let { r ->
            passesOf(r).forEach { it.status = "revoked"; it.revokedAt = now(); it.revokeReason = "Pass reported lost" }
        }
        newRegistration(reunion, members[4].id, "self", members[4].fullName, members[4].phone, null, b2010.id).also { addAttendee(it, it.primaryName, alumniTier, "XL") }
        newRegistration(seminar, guest.id, "self", guest.fullName, guest.phone, guest.email, b2010.id).also { addAttendee(it, guest.fullName, seminar.items[0]) }

        announcements += listOf(
            Announcement(newUlid(), reunion.id, null, "আজ সকাল ৯টায় গেট খুলবে", "Gates open at 9 am today", "পাস সঙ্গে আনুন।", "Bring your e-pass QR.", "urgent", true, now()),
            Announcement(newUlid(), null, null, "বার্ষিক সাধারণ সভা", "Annual general meeting", "সভার তারিখ শীঘ্রই জানানো হবে।", "The date will be announced soon.", "normal", false, Instant.now().minusSeconds(86400).toString()),
            Announcement(newUlid(), null, b2010.id, "২০১০ ব্যাচের ফটোসেশন", "Batch 2010 photo session", "দুপুর ১২টায়।", "At noon by the banyan tree.", "normal", false, Instant.now().minusSeconds(3600).toString()),
        )

        val p1 = Post(newUlid(), volunteer.id, "announcement", "Volunteers wanted", "We need ten more volunteers for the reunion gates.", null, reunion.id, true, Instant.now().minusSeconds(7200).toString())
        val p2 = Post(newUlid(), members[1].id, "general", null, "Found my old class photo from 2005!", b2005.id, null, false, Instant.now().minusSeconds(5400).toString())
        val p3 = Post(newUlid(), guest.id, "announcement", "Hiring nurses", "City Hospital is hiring. Message me for details.", null, null, false, Instant.now().minusSeconds(1800).toString())
        listOf(p1, p2, p3).forEach { posts[it.id] = it }
        p2.reactions[guest.id] = "heart"; p2.reactions[volunteer.id] = "like"; p1.reactions[members[2].id] = "support"
        listOf(Comment(newUlid(), p2.id, guest.id, "Lovely memories!", Instant.now().minusSeconds(5000).toString()),
            Comment(newUlid(), p2.id, members[0].id, "I am in the back row.", Instant.now().minusSeconds(4000).toString())).forEach { comments[it.id] = it }

        Connection(newUlid(), guest.id, volunteer.id, now()).also { it.status = "accepted"; connections[it.id] = it }
        Connection(newUlid(), members[1].id, guest.id, now()).also { connections[it.id] = it }

        fun poll(type: String, titleEn: String, options: List<String>, status: String, event: Event?, batch: Batch?, showBefore: Boolean) =
            Poll(newUlid(), type, titleEn, titleEn, null, status, showBefore, event?.id, batch?.id, Instant.now().minusSeconds(86400).toString(),
                Instant.now().plusSeconds(7 * 86400).toString(), now(), options.mapIndexed { i, o -> PollOption(newUlid(), o, o, i + 1) })
                .also { polls[it.id] = it }
        poll("event_decision", "Which menu for the reunion lunch?", listOf("Biryani", "Polao and roast", "Khichuri"), "open", reunion, null, true)
            .also { it.votes[members[0].id] = Vote(it.options[0].id, "seed-1", sha256Hex("seed-1")) }
        poll("community_poll", "Should the association fund a new library?", listOf("Yes", "No"), "open", null, null, false)
        poll("community_poll", "Best month for the 2010 batch tour?", listOf("December", "January"), "closed", null, b2010, true)
            .also { it.closedAt = now(); it.votes[guest.id] = Vote(it.options[1].id, "seed-2", sha256Hex("seed-2")) }

        val colours = listOf(0x0F766E to 0xF59E0B, 0x1D4ED8 to 0x93C5FD, 0xB91C1C to 0xFDE68A, 0x047857 to 0xD1FAE5, 0x6D28D9 to 0xF5D0FE)
        Album(newUlid(), reunion.id, "পুনর্মিলনী ২০২৪", "Reunion 2024", "Moments from last year's reunion.").also { albums[it.id] = it }
        Album(newUlid(), null, "ক্যাম্পাসের স্মৃতি", "Campus memories", null).also { albums[it.id] = it }
        albums.values.forEachIndexed { ai, album ->
            repeat(3 - ai) { i ->
                val (a, b) = colours[(ai * 3 + i) % colours.size]
                album.photos += Photo(newUlid(), album.id, null, "Photo ${i + 1}", placeholderPng(96, 64, a, b), i + 1, now())
            }
        }

        notify(guest.id, "স্বাগতম", "Welcome", "Your passes and receipts appear under Passes.")
    }

    private fun addUser(name: String, phone: String, email: String?, roles: List<String> = listOf("alumni"), permissions: List<String> = emptyList(), volunteer: Boolean = false) =
        User(newUlid(), name, phone, email, DEMO_PASSWORD, roles = roles, permissions = permissions, unlocksVolunteerMode = volunteer).also { users[it.id] = it }

    private fun addAlumni(u: User, batch: Batch, job: String, org: String, city: String, blood: String, visibility: String) {
        val a = Alumni(newUlid(), nextAlumniCode(batch.year), u.id)
        a.fullName = u.fullName; a.batchId = batch.id; a.phone = u.phone; a.email = u.email; a.profession = job; a.organization = org
        a.city = city; a.country = if (city in setOf("London", "Toronto")) "Abroad" else "Bangladesh"; a.bloodGroup = blood
        a.directoryVisibility = visibility; a.bloodGroupVisibility = "institution_members"
        alumni[a.id] = a
        u.alumniId = a.id
    }

    companion object {
        /** Password of every seeded account (the one the app's demo chips fill in). */
        const val DEMO_PASSWORD = "<password>"
    }
}
