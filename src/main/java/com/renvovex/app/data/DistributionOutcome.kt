package com.renvovex.app.data

import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.OfflineAttendeeEntity

/**
 * Outcome of handing an item to an attendee: recorded with its queued operation, or refused at the
 * item's per-attendee limit.
 */
sealed interface DistributionOutcome {
    data class Recorded(
        val syncOperationId: String,
        val item: DistributionItemEntity,
        val attendee: OfflineAttendeeEntity,
        val newCount: Int,
    ) : DistributionOutcome

    data class LimitReached(
        val item: DistributionItemEntity,
        val attendee: OfflineAttendeeEntity,
        val currentCount: Int,
    ) : DistributionOutcome
}
