package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.RegistrationAttendeeDraft
import com.renvovex.app.data.RegistrationSummaryDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val guestRepo = GuestRepository()
    private val _uiState = MutableStateFlow(AppRootUiState())

    private val notificationPreferences = NotificationPreferences(application)

    fun selectGuestEvent(eventUlid: String) {
        // The selection changes at once and is kept even if the schedule refresh fails.
        _uiState.update { it.copy(guestState = it.guestState.copy(selectedEventUlid = eventUlid)) }
        viewModelScope.launch {
            try {
                guestRepo.refreshSchedule(eventUlid)
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    fun setPushNotificationsEnabled(enabled: Boolean) {
        // Captured outside the coroutine for the same reason as in submitGuestRegistration.
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                notificationPreferences.setEnabled(enabled)
                _uiState.update { it.copy(successMessage = strings.pushNotificationsUpdated) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    fun submitGuestRegistration(
        event: EventSummaryDto,
        isProxy: Boolean,
        batchUlid: String?,
        primaryFullName: String,
        rawContactPhone: String,
        contactEmail: String?,
        notes: String?,
        attendees: List<RegistrationAttendeeDraft>,
        onSuccess: (RegistrationSummaryDto) -> Unit,
    ) {
        // Read before launching, so every message from this submission uses the strings current
        // when the call was made.
        val strings = currentStrings()
        viewModelScope.launch {
            // Clears any earlier success message while the new request is in flight.
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(isSubmittingRegistration = true),
                    successMessage = null,
                )
            }
            try {
                val created = guestRepo.createRegistration(
                    event = event,
                    isProxy = isProxy,
                    batchUlid = batchUlid,
                    primaryFullName = primaryFullName,
                    rawContactPhone = rawContactPhone,
                    contactEmail = contactEmail,
                    notes = notes,
                    attendees = attendees,
                )
                _uiState.update {
                    it.copy(
                        guestState = it.guestState.copy(isSubmittingRegistration = false),
                        successMessage = "${strings.registrationCreatedMsg} (#${created.registrationNumber})",
                    )
                }
                // Runs before onSuccess, so the callback only fires after this refresh has
                // returned.
                refreshGuestPassesAndPaymentsInternal()
                onSuccess(created)
            } catch (e: Exception) {
                // The flag is cleared on failure too; otherwise the form would stay in its
                // submitting state.
                _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingRegistration = false)) }
                handleApiError(e, strings.registrationFailedMsg)
            }
        }
    }

    fun refreshGuestPassesAndPayments() {
        viewModelScope.launch {
            refreshGuestPassesAndPaymentsInternal()
        }
    }

}
