package com.renvovex.app.ui

/**
 * Bound to selectGuestEvent; the event id string is its only argument.
 */
private class SelectGuestEventFunction(
    private val receiver: Any,
) : (String) -> Unit {
    override fun invoke(eventId: String) {
        (receiver as AppViewModel).selectGuestEvent(eventId)
    }
}
