/*
 * Observes registration tiers for the snapshot's event, or emits one empty list when there is no
 * snapshot.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.EventSnapshotMetaEntity
import kotlinx.coroutines.flow.flowOf

internal fun AppViewModel.registrationTiersFlow(
    meta: EventSnapshotMetaEntity?,
) = meta?.let {
    repo.observeRegistrationTiers(it.eventUlid)
} ?: flowOf(emptyList())
