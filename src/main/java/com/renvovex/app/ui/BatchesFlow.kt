/*
 * Observes the batches for the snapshot's event; a null snapshot emits a single empty list.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.EventSnapshotMetaEntity
import kotlinx.coroutines.flow.flowOf

internal fun AppViewModel.batchesFlow(
    meta: EventSnapshotMetaEntity?,
) = meta?.let {
    repo.observeBatches(it.eventUlid)
} ?: flowOf(emptyList())
