package com.renvovex.app.data

import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

open class OfflineOperationsRepository(
    private val apiClient: RenvovexApiClient,
) {

    companion object

    // Rebuilds a local walk-in attendee record from a queued spot-registration operation,
    // reading the registration fields from its JSON payload.
    private fun rebuildOfflineSpotAttendee(
        op: PendingSyncOperationEntity,
        batchByUlid: Map<String, BatchEntity>,
    ): OfflineAttendeeEntity? {
        // Without an attendee uid no record can be rebuilt.
        val uid = op.attendeeUid ?: return null
        var counterFallback: String? = null
        val raw = op.payloadJson?.takeIf { it.isNotBlank() }
        val payload = if (raw != null) {
            // A malformed payload decodes to null instead of throwing, so the attendee is still
            // rebuilt from the defaults below.
            runCatching {
                apiClient.json.decodeFromString(JsonObject.serializer(), raw)
            }.getOrNull()
        } else {
            null
        }
        val fullName = payload?.get("primary_full_name")?.jsonPrimitive?.content ?: "Walk-In Guest"
        val phone = payload?.get("contact_phone")?.jsonPrimitive?.content.orEmpty()
        val batchUlid = payload?.get("batch_ulid")?.jsonPrimitive?.content
        // An unknown batch ULID is kept, but batch code, name and year stay null.
        val batch = batchUlid?.let { batchByUlid[it] }
        // A missing or non-boolean value counts as false, leaving payment pending.
        val cash = payload?.get("collect_cash_now")?.jsonPrimitive?.booleanOrNull == true
        val tshirt = payload?.get("t_shirt_size")?.jsonPrimitive?.content
        val food = payload?.get("food_preference")?.jsonPrimitive?.content ?: "standard"
        val atype = payload?.get("attendee_type")?.jsonPrimitive?.content ?: "primary_alumni"
        // Check-in time and counter come from the operation only when this is true.
        val checkIn = payload?.get("auto_check_in")?.jsonPrimitive?.booleanOrNull == true
        // The code uses the uid's last six characters, e.g. uid "01HABC123XYZ" gives
        // "SPOT-123XYZ"; a shorter uid is used whole.
        return OfflineAttendeeEntity(
            uid,
            op.eventUlid,
            uid,
            "SPOT-${uid.takeLast(6)}",
            fullName,
            fullName,
            phone,
            batchUlid,
            batch?.batchCode,
            batch?.nameEn,
            batch?.passingYear,
            atype,
            tshirt,
            food,
            if (cash) "paid" else "pending_payment",
            if (checkIn) "checked_in" else "registered",
            if (checkIn) op.localTimestampIso else null,
            if (checkIn) op.counterCode else counterFallback,
            null,
        )
    }
}
