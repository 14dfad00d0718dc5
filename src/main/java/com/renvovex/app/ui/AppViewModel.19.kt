package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.data.DistributionLookupOutcome
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.SnapshotUnavailableOrExpiredException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repo: OfflineOperationsRepository

    private val snapshotMeta: StateFlow<EventSnapshotMetaEntity?>

    private val _uiState: MutableStateFlow<AppRootUiState>

    fun verifyScannedQr(rawPayload: String, forceOverride: Boolean = false) {
        val trimmed = rawPayload.trim()
        if (trimmed.isEmpty()) return
        // Skip a repeated scan of the same payload unless an override is forced.
        if (!forceOverride && trimmed == _uiState.value.lastQrRawInput && _uiState.value.lastQrOutcome != null) return
        val session = _uiState.value.session
        // Falls back to the "GATE-01" counter when no session is present.
        val counter = session?.counterCode ?: "GATE-01"

        viewModelScope.launch {
            val outcome = repo.verifyQrAndCheckIn(
                rawPayload = trimmed,
                counter = counter,
                forceOverride = forceOverride
            )
            // Storing the outcome together with the raw input is what lets the repeated-scan check
            // skip this payload next time.
            _uiState.update { it.copy(lastQrOutcome = outcome, lastQrRawInput = trimmed) }
            // Refreshes search so the listed attendees reflect the new check-in.
            refreshSearch()
        }
    }

    fun clearLastQrResult() {
        // Clearing both fields lets the same payload be scanned again without forcing an override.
        _uiState.update { it.copy(lastQrOutcome = null, lastQrRawInput = "") }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        refreshSearch()
    }

    fun refreshSearch() {
        // Without snapshot metadata the current results stay as they are.
        val eventUlid = snapshotMeta.value?.eventUlid ?: return
        // The query is read now, so a later edit triggers its own refresh.
        val q = _uiState.value.searchQuery

        viewModelScope.launch {
            try {
                val results = repo.searchAttendeesOffline(eventUlid, q)
                _uiState.update { it.copy(searchResults = results) }
            } catch (ex: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        searchResults = emptyList(),
                        statusMessage = if (it.locale == AppLocale.BN) ex.messageBn else ex.messageEn
                    )
                }
            }
        }
    }

    fun manualCheckIn(attendee: OfflineAttendeeEntity) {
        // Strings are taken before launching, so the message uses the locale at the time of the
        // tap.
        val strings = currentStrings()
        val session = _uiState.value.session
        val counter = session?.counterCode ?: "GATE-01"

        viewModelScope.launch {
            try {
                repo.manualCheckIn(attendee = attendee, counter = counter)
                refreshSearch()
                _uiState.update { it.copy(statusMessage = strings.manualCheckInQueuedPrefix + " " + attendee.fullName) }
            } catch (ex: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        statusMessage = if (it.locale == AppLocale.BN) ex.messageBn else ex.messageEn
                    )
                }
            } catch (ex: Exception) {
                // Any other failure goes to handleApiError.
                handleApiError(ex)
            }
        }
    }

    fun selectAttendeeForDistribution(attendee: OfflineAttendeeEntity) {
        viewModelScope.launch {
            val counts = repo.getDistributedItemCodesForAttendee(attendee.eventUlid, attendee.attendeeUid)
            _uiState.update {
                // Selecting an attendee discards the previous distribution outcome.
                it.copy(selectedAttendee = attendee, distributedCounts = counts, lastDistributionOutcome = null)
            }
        }
    }

    fun lookupAttendeeForDistributionByQrOrQuery(input: String) {
        viewModelScope.launch {
            when (val res = repo.lookupAttendeeForDistribution(input)) {
                is DistributionLookupOutcome.Found -> selectAttendeeForDistribution(res.attendee)
                is DistributionLookupOutcome.Error ->
                    _uiState.update {
                        // A failed lookup clears the selection and counts so no stale attendee
                        // stays shown.
                        it.copy(
                            selectedAttendee = null,
                            distributedCounts = emptyMap(),
                            statusMessage = if (it.locale == AppLocale.BN) res.messageBn else res.messageEn
                        )
                    }
            }
        }
    }

}
