/*
 * Turns each root UI state into its selected event ULID and forwards it downstream without
 * filtering, so repeated values pass through.
 */
package com.renvovex.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SelectedEventCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<AppRootUiState> {

    override suspend fun emit(value: AppRootUiState) {
        downstream.emit(value.guestState.selectedEventUlid)
    }
}
