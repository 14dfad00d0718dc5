/*
 * Lets callers branch exhaustively over the three scan results with when, needing no else branch.
 */
package com.renvovex.app.data

import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.QrVerificationResult

/**
 * Outcome of verifying a scanned QR code: rejected, already checked in, or verified with a
 * queued check-in operation.
 */
sealed interface QrCheckInOutcome {
    /**
     * The attendee may be null, since a rejection need not match any attendee record.
     */
    data class Rejected(
        val verification: QrVerificationResult,
        val attendee: OfflineAttendeeEntity?,
        val messageEn: String,
        val messageBn: String,
    ) : QrCheckInOutcome

    /**
     * The time and counter of the earlier check-in may each be null.
     */
    data class AlreadyCheckedIn(
        val verification: QrVerificationResult,
        val attendee: OfflineAttendeeEntity?,
        val rawQrPayload: String,
        val checkedInAt: String?,
        val checkedInCounter: String?,
    ) : QrCheckInOutcome

    /**
     * The flag marks a spot pass that is not registered in the snapshot.
     */
    data class VerifiedAndQueued(
        val verification: QrVerificationResult,
        val attendee: OfflineAttendeeEntity?,
        val operationUuid: String,
        val isSpotPassUnregisteredInSnapshot: Boolean,
    ) : QrCheckInOutcome
}
