package com.renvovex.app.ui

import com.renvovex.app.core.OfflineAttendeeEntity

/**
 * Arity 1; the descriptor names OfflineAttendeeEntity by its full class path.
 */
private class ManualCheckInFunction(
    private val receiver: Any,
) : (OfflineAttendeeEntity) -> Unit {
    override fun invoke(attendee: OfflineAttendeeEntity) {
        (receiver as AppViewModel).manualCheckIn(attendee)
    }
}
