/*
 * A cold flow of selected event ULIDs: each collect subscribes to the root state flow afresh and
 * wraps the caller's collector in SelectedEventCollector.
 */
package com.renvovex.app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedEventFlow(
    private val source: Flow<AppRootUiState>,
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(SelectedEventCollector(collector))
    }
}
