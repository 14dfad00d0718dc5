package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo = GuestRepository(RetrofitClient.apiService)
    private val _uiState = MutableStateFlow(AppRootUiState())
    fun requestAlumniConnection(recipientAlumniUlid: String, note: String?) {
        // Strings are read before the coroutine starts, so the message uses those current at the
        // call.
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                val created = guestRepo.requestConnectionByAlumniUlid(recipientAlumniUlid, note)
                _uiState.update { state ->
                    val community = state.guestState.community
                    // The new connection goes first, and any entry with the same publicId is
                    // dropped, so repeating a request moves it to the top instead of duplicating
                    // it.
                    val nextConnections = listOf(created) + community.connections.filterNot { it.publicId == created.publicId }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update { it.copy(connectionMsg = strings.connectionRequestSentMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    fun respondToConnection(connectionUlid: String, accept: Boolean) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                val updated = guestRepo.respondToConnection(connectionUlid, accept)
                _uiState.update { state ->
                    val community = state.guestState.community
                    // Replaces in place and keeps the order; if connectionUlid is not in the list,
                    // the response is not added.
                    val nextConnections = community.connections.map { existing ->
                        if (existing.publicId == connectionUlid) updated else existing
                    }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update {
                    it.copy(connectionMsg = if (accept) strings.connectionAcceptedMsg else strings.connectionDeclinedMsg)
                }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    fun removeConnection(connectionUlid: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.removeOrCancelConnection(connectionUlid)
                // The local list changes only after the server call returns; on failure the list
                // stays as it was and handleApiError runs.
                _uiState.update { state ->
                    val community = state.guestState.community
                    val nextConnections = community.connections.filterNot { it.publicId == connectionUlid }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update { it.copy(connectionMsg = strings.connectionRemovedMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The default is read at each call, so it follows the stored filter.
     */
    fun loadPolls(status: String = _uiState.value.guestState.community.pollStatusFilter) {
        viewModelScope.launch {
            loadPollsInternal(status, showErrorBanner = true)
        }
    }

    fun selectPollStatusFilter(status: String) {
        _uiState.update { state ->
            val community = state.guestState.community
            // The filter is stored before loading, so state shows the new status while polls load.
            state.copy(guestState = state.guestState.copy(community = community.copy(pollStatusFilter = status)))
        }
        loadPolls(status)
    }

}
