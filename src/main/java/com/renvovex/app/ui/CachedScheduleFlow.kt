/*
 * Observes an event's cached schedule; a blank ULID emits one empty list without querying.
 */
package com.renvovex.app.ui

import kotlinx.coroutines.flow.flowOf

internal fun AppViewModel.cachedScheduleFlow(
    eventUlid: String,
) = if (eventUlid.isBlank()) {
    flowOf(emptyList())
} else {
    guestRepo.observeCachedSchedule(eventUlid)
}
