package com.renvovex.app.data

import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.Ed25519OfflineVerifier
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.RenvovexOfflineDatabase

class OfflineOperationsRepository(
    private val database: RenvovexOfflineDatabase
) {
    suspend fun searchAttendeesOffline(eventUlid: String, query: String): List<OfflineAttendeeEntity> {
        requireActiveNonExpiredSnapshot(eventUlid)
        val trimmed = query.trim()
        return if (trimmed.isEmpty()) {
            database.attendeeDao().listInitial(eventUlid)
        } else {
            // The raw text and the normalized phone term are both passed to the search.
            val normalizedPhoneQuery = BdPhoneNormalizer.normalizeSearchTerm(trimmed)
            database.attendeeDao().search(
                eventUlid = eventUlid,
                query = trimmed,
                normalizedPhoneQuery = normalizedPhoneQuery
            )
        }
    }

    suspend fun lookupAttendeeForDistribution(input: String): DistributionLookupOutcome {
        // Snapshot failures become an Error outcome rather than propagating.
        val snapshot = try {
            requireActiveNonExpiredSnapshot()
        } catch (error: SnapshotUnavailableOrExpiredException) {
            return DistributionLookupOutcome.Error(error.messageEn, error.messageBn)
        }

        val query = input.trim()
        if (query.isEmpty()) {
            return DistributionLookupOutcome.Error(
                "Enter a QR token, phone, name, or registration number.",
                "QR টোকেন, মোবাইল, নাম বা রেজি. নম্বর লিখুন।"
            )
        }

        // Signed QR tokens carry the "v1." prefix; anything else is treated as a search term.
        return if (query.startsWith("v1.")) {
            // Revoked hashes are loaded for this event only and passed into verification, so a
            // revoked pass fails even offline.
            val revokedTokenHashes = database.revokedTokenHashDao()
                .getHashesForEvent(snapshot.eventUlid)
                .toSet()
            val verification = Ed25519OfflineVerifier.verify(
                token = query,
                base64PublicKey = snapshot.qrSigningPublicKey,
                expectedTenantUlid = snapshot.tenantUlid,
                expectedEventUlid = snapshot.eventUlid,
                revokedTokenHashes = revokedTokenHashes
            )
            // A valid signature without an attendee UID is still rejected. Only the English
            // message carries the verifier's reason.
            if (!verification.valid || verification.attendeeUid == null) {
                return DistributionLookupOutcome.Error(
                    verification.reason ?: "Invalid or revoked QR pass.",
                    "অবৈধ বা বাতিলকৃত QR পাস।"
                )
            }
            // A token can verify yet name an attendee missing from an older local snapshot.
            val attendee = database.attendeeDao().getByUid(snapshot.eventUlid, verification.attendeeUid)
                ?: return DistributionLookupOutcome.Error(
                    "QR verified, but attendee is not in local snapshot yet. Refresh snapshot to distribute.",
                    "QR যাচাই হয়েছে, তবে অতিথি লোকাল স্ন্যাপশটে নেই। স্ন্যাপশট রিফ্রেশ করুন।"
                )
            DistributionLookupOutcome.Found(attendee)
        } else {
            // Only the first search match is used. The query is never empty here, so the
            // initial-list branch is not reached.
            val attendee = searchAttendeesOffline(snapshot.eventUlid, query).firstOrNull()
                ?: return DistributionLookupOutcome.Error(
                    "Attendee not found in local snapshot.",
                    "লোকাল স্ন্যাপশটে অতিথিকে পাওয়া যায়নি।"
                )
            DistributionLookupOutcome.Found(attendee)
        }
    }
}
