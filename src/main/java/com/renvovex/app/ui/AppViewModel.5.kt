package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvovex.app.BuildConfig
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.NetworkClient
import com.renvovex.app.data.RenvovexApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = RenvovexApiClient(NetworkClient.client(BuildConfig.API_BASE_URL))
    private val guestRepo = GuestRepository(application, api)

    private val appState = AppRootUiState(
        guestState = GuestUiState(
            batches = guestRepo.batches.value,
            schedule = guestRepo.schedule.value,
            selectedDayIndex = 0
        )
    )
    private val _uiState = MutableStateFlow(appState)

    private val batches: StateFlow<List<BatchEntity>> = guestRepo.batches

    /**
     * Reloads events, batches, payment methods, the selected event's schedule and the
     * announcements. Returns true as soon as the error handler asks to stop the refresh.
     */
    private suspend fun refreshGuestHomeDataInternal(): Boolean {
        // Prefer the session's host and fall back to the login form's host. A blank host means
        // nothing to load, which is not a stop, so it returns false.
        val tenantHost = _uiState.value.session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (tenantHost.isBlank()) {
            return false
        }

        _uiState.update {
            it.copy(
                guestState = it.guestState.copy(isRefreshing = true)
            )
        }

        val events = try {
            api.getPublicEvents(tenantHost)
        } catch (error: Exception) {
            // On a stop, clear isRefreshing before returning, or the refresh indicator would stay
            // on. On any other failure, null keeps the previous value in the update below.
            if (handleApiError(error, showError = false)) {
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(isRefreshing = false))
                }
                return true
            }
            null
        }
        val loadedBatches = try {
            guestRepo.loadBatches()
        } catch (error: Exception) {
            if (handleApiError(error, showError = false)) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isRefreshing = false)) }
                return true
            }
            null
        }
        val loadedPaymentMethods = try {
            guestRepo.loadPaymentMethods()
        } catch (error: Exception) {
            if (handleApiError(error, showError = false)) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isRefreshing = false)) }
                return true
            }
            null
        }
        // A failed events call keeps the events already shown.
        val resolvedEvents = events ?: _uiState.value.availableEvents
        val previousSelection = _uiState.value.guestState.selectedEventUlid
            .takeIf { selection -> selection.isNotBlank() && resolvedEvents.any { it.publicId == selection } }
        val selectedEventUlid = previousSelection
            ?: resolvedEvents.firstOrNull()?.publicId
            ?: ""
        _uiState.update {
            it.copy(
                availableEvents = resolvedEvents,
                selectedEventUlidInput = it.selectedEventUlidInput.ifBlank { selectedEventUlid },
                guestState = it.guestState.copy(
                    batches = loadedBatches ?: it.guestState.batches,
                    paymentMethods = loadedPaymentMethods ?: it.guestState.paymentMethods,
                    selectedEventUlid = selectedEventUlid,
                    isRefreshing = false
                )
            )
        }

        // These run after isRefreshing is already false, so their failures need no flag reset.
        if (selectedEventUlid.isNotBlank()) {
            try {
                guestRepo.refreshSchedule(selectedEventUlid)
            } catch (error: Exception) {
                if (handleApiError(error, showError = false)) {
                    return true
                }
            }
        }

        try {
            guestRepo.refreshAnnouncements(null)
        } catch (error: Exception) {
            if (handleApiError(error, showError = false)) {
                return true
            }
        }
        return false
    }
}
