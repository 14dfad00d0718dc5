package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.BuildConfig
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo = GuestRepository(context = application, baseUrlOverride = BuildConfig.API_BASE_URL)
    private val _uiState = MutableStateFlow(AppRootUiState())

    fun submitModerationReport(targetType: String, targetUlid: String, reasonCode: String, details: String?, onSuccess: () -> Unit) {
        // Strings are read once, before launching, so the success message uses the strings current
        // when the report was submitted.
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingModeration = true))) }
            try {
                guestRepo.submitModerationReport(targetType, targetUlid, reasonCode, details)
                _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingModeration = false))) }
                _uiState.update { it.copy(infoMessage = strings.reportSubmittedMsg) }
                // Runs only after the repository call returned without throwing.
                onSuccess()
            } catch (e: Exception) {
                // The flag is cleared on both paths so a failed report cannot leave the form stuck
                // in its submitting state.
                _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingModeration = false))) }
                handleApiError(e)
            }
        }
    }

    fun loadConnections(status: String = _uiState.value.guestState.community.connectionFilter) {
        viewModelScope.launch {
            loadConnectionsInternal(status, showErrorBanner = true)
        }
    }

    fun selectConnectionFilter(status: String) {
        // The filter is stored before loading, so the selection sticks even if the load is skipped
        // or fails.
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(connectionFilter = status))) }
        loadConnections(status)
    }

    // Returns false when skipped or loaded; on failure returns the error handler's result.
    private suspend fun loadConnectionsInternal(status: String, showErrorBanner: Boolean): Boolean {
        val session = _uiState.value.session
        // No session, a blank token or a revoked device skips the request without setting the
        // loading flag, so the list keeps its last data.
        if (session == null || session.token.isBlank() || session.isDeviceRevoked) {
            return false
        }
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingConnections = true))) }
        try {
            val data = guestRepo.loadConnections(status)
            _uiState.update {
                it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(connections = data.data, isLoadingConnections = false)))
            }
            return false
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingConnections = false))) }
            return handleApiError(e, showErrorBanner = showErrorBanner)
        }
    }
}
