/*
 * Maps an optional event snapshot to a live attendee count flow, or a single 0 when there is none.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.EventSnapshotMetaEntity
import kotlinx.coroutines.flow.flowOf

internal fun AppViewModel.attendeeCountFor(meta: EventSnapshotMetaEntity?) = if (meta == null) flowOf(0) else repo.observeAttendeeCount(meta.eventUlid)
