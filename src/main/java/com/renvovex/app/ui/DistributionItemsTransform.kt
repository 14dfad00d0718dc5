/*
 * Yields the event's distribution items as a flow, or one empty list when there is no snapshot.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.EventSnapshotMetaEntity
import kotlinx.coroutines.flow.flowOf

internal fun AppViewModel.distributionItemsFor(meta: EventSnapshotMetaEntity?) = if (meta == null) flowOf(emptyList()) else repo.observeDistributionItems(meta.eventUlid)
