package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.RenvovexApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val keystore: DeviceKeystoreProvider
    private val api: RenvovexApiClient
    private val repo: OfflineOperationsRepository
    private val _uiState: MutableStateFlow<AppRootUiState>

    fun loadPublicEvents() {
        // The session host wins over the login form's host. A blank host fetches nothing.
        val host = _uiState.value.session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (host.isBlank()) return
        viewModelScope.launch {
            try {
                val events = api.getPublicEvents(host)
                // Keep the current selection; otherwise preselect the first listed event.
                val defaultUlid = _uiState.value.selectedEventUlidInput.ifBlank { events.firstOrNull()?.publicId ?: "" }
                _uiState.update {
                    it.copy(
                        publicEvents = events,
                        selectedEventUlidInput = defaultUlid
                    )
                }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The default is read from the state when the call is made, and it is trimmed. A blank id only
     * sets a status message and starts no download.
     */
    fun downloadSnapshot(eventUlid: String = _uiState.value.selectedEventUlidInput.trim()) {
        // Strings are captured before launching, so messages use the language active when the call
        // was made.
        val strings = currentStrings()
        if (eventUlid.isBlank()) {
            _uiState.update { it.copy(statusMessage = strings.selectEventUlidFirst) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isDownloadingSnapshot = true, statusMessage = null) }
            try {
                val meta = repo.downloadAndStoreSnapshot(eventUlid)
                // The Bengali title falls back to the English one when it is blank.
                val eventName = if (strings.isBn) meta.eventTitleBn.ifBlank { meta.eventTitleEn } else meta.eventTitleEn
                _uiState.update {
                    it.copy(
                        isDownloadingSnapshot = false,
                        session = keystore.loadSession(),
                        selectedEventUlidInput = meta.eventUlid,
                        statusMessage = "${strings.snapshotDownloadedPrefix} ($eventName)"
                    )
                }
                // These run only after a successful download, once the state holds the stored
                // event id and session.
                refreshSearch()
                syncWalkieIdentity()
            } catch (e: Exception) {
                // The session is reloaded on failure too, so the state matches whatever the
                // keystore now holds.
                _uiState.update { it.copy(isDownloadingSnapshot = false, session = keystore.loadSession()) }
                handleApiError(e, strings.snapshotDownloadFailedMsg)
            }
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncing = true, statusMessage = null) }
            val summary = repo.syncPendingOperationsNow()
            // On revocation, gallery media is cleared before the reset. The status update below
            // still runs and shows the error message.
            if (summary.deviceRevoked) {
                galleryMediaLoader.clearAll()
                applyRevocationResetIfNeeded(true, summary.errorMessage)
            }
            _uiState.update {
                it.copy(
                    isSyncing = false,
                    lastSyncSummary = summary,
                    session = keystore.loadSession(),
                    statusMessage = summary.errorMessage
                        ?: "Synced ${summary.syncedCount}, conflicts ${summary.conflictCount}, rejected ${summary.rejectedCount}"
                )
            }
        }
    }

    fun clearExpiredCache() {
        val strings = currentStrings()
        viewModelScope.launch {
            val cleared = repo.clearExpiredSnapshotCache()
            _uiState.update {
                it.copy(
                    statusMessage = if (cleared > 0) {
                        strings.expiredCacheClearedMsg
                    } else {
                        strings.activeSnapshotNotExpiredMsg
                    }
                )
            }
        }
    }

    fun purgeExpiredOnResume() {
        viewModelScope.launch {
            repo.purgeExpiredSnapshotsOnStartup()
        }
    }

}
