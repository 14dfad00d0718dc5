package com.renvovex.app.data

import com.renvovex.app.core.OfflineAttendeeEntity

/** Outcome of looking up an attendee at the distribution counter by QR token or search text. */
sealed interface DistributionLookupOutcome {
    data class Found(val attendee: OfflineAttendeeEntity) : DistributionLookupOutcome

    data class Error(val messageEn: String, val messageBn: String) : DistributionLookupOutcome
}
