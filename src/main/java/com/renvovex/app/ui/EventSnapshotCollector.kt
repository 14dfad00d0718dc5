/*
 * Reacts to each emitted event snapshot by updating the view model's UI state. A non-null snapshot
 * fills a blank event ID input and then reruns the search. A null one clears the search results
 * and the selected distribution attendee with its counts. syncWalkieIdentity runs on every
 * emission, between these steps.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.EventSnapshotMetaEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class EventSnapshotCollector(private val model: AppViewModel) : FlowCollector<EventSnapshotMetaEntity?> {
    override suspend fun emit(value: EventSnapshotMetaEntity?) {
        if (value != null && model._uiState.value.selectedEventUlidInput.isBlank()) {
            model._uiState.update { it.copy(selectedEventUlidInput = value.eventUlid) }
        }
        model.syncWalkieIdentity()
        if (value != null) {
            model.refreshSearch()
        } else {
            model._uiState.update {
                it.copy(
                    searchResults = emptyList(),
                    selectedDistAttendee = null,
                    selectedDistAttendeeCounts = emptyMap(),
                )
            }
        }
    }
}
