package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.SnapshotUnavailableOrExpiredException
import com.renvovex.app.walkietalkie.WalkieTalkieChannel
import com.renvovex.app.walkietalkie.WalkieTalkieEngine
import com.renvovex.app.walkietalkie.WalkieTalkieForegroundService
import com.renvovex.app.walkietalkie.WalkieTalkieUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application as RenvovexApplication
    private val keystore: DeviceKeystoreProvider = app.container.keystore
    private val repo: OfflineOperationsRepository = app.container.operationsRepository

    private val _uiState = MutableStateFlow(AppRootUiState())

    val walkieState: StateFlow<WalkieTalkieUiState> = WalkieTalkieEngine.state

    // Meta row of the cached event snapshot; null when no snapshot is cached.
    val snapshotMeta: StateFlow<EventSnapshotMetaEntity?> = repo.eventSnapshotMeta
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun distributeItem(item: DistributionItemEntity) {
        // With no attendee selected the call does nothing, and no error is shown.
        val attendee = _uiState.value.selectedDistAttendee ?: return
        // Without a session the distribution is recorded under the fixed counter code
        // "COUNTER-01".
        val counter = _uiState.value.session?.counterCode ?: "COUNTER-01"
        viewModelScope.launch {
            try {
                val outcome = repo.recordDistribution(attendee, item, counter)
                // The codes are read back from the repository after recording, so the UI shows
                // stored state rather than a local guess.
                val remaining = repo.getDistributedItemCodesForAttendee(attendee.eventUlid, attendee.attendeeUid)
                _uiState.update { it.copy(distributedItemCodes = remaining, distOutcome = outcome) }
            } catch (e: SnapshotUnavailableOrExpiredException) {
                _uiState.update { it.copy(error = if (it.locale == AppLocale.BN) e.messageBn else e.messageEn) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * Spot (on-site) registration through
     * [OfflineOperationsRepository.submitSpotRegistration]. Snapshot errors surface
     * with their EN/BN message; other errors reload the session and go through the
     * common API error handling.
     */
    fun submitSpotRegistration(
        fullName: String,
        rawPhone: String,
        batch: BatchEntity?,
        tier: RegistrationTierEntity?,
        tShirtSize: String?,
        foodPreference: String,
        collectCashNow: Boolean,
        checkInImmediately: Boolean,
    ) {
        // The strings are read once here, so messages use the locale in effect when the call was
        // made.
        val strings = currentStrings()
        val meta = snapshotMeta.value
        // Snapshot meta takes priority over the typed event ULID. The input is used only when no
        // snapshot is cached.
        val eventUlid = meta?.eventUlid
            ?: _uiState.value.selectedEventUlidInput.trim()
        // Both an event and a tier are required. This check runs before any coroutine starts, so
        // no loading state is set.
        if (eventUlid.isBlank() || tier == null) {
            _uiState.update { it.copy(error = strings.downloadSnapshotSelectTierMsg) }
            return
        }
        // Without a session "SPOT-01" is passed as userPublicId.
        val counter = _uiState.value.session?.counterCode ?: "SPOT-01"
        viewModelScope.launch {
            _uiState.update { it.copy(spotRegLoading = true, error = null) }
            try {
                val outcome = repo.submitSpotRegistration(
                    eventUlid = eventUlid,
                    fullName = fullName,
                    rawPhone = rawPhone,
                    selectedBatch = batch,
                    selectedTier = tier,
                    tShirtSize = tShirtSize,
                    foodPreference = foodPreference,
                    collectCashNow = collectCashNow,
                    checkInImmediately = checkInImmediately,
                    userPublicId = counter,
                )
                // Loading is cleared and the outcome stored before the search refresh runs.
                _uiState.update { it.copy(spotRegLoading = false, lastSpotRegOutcome = outcome) }
                // Refresh search results so the new attendee shows up.
                refreshSearch()
            } catch (e: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        spotRegLoading = false,
                        error = if (it.locale == AppLocale.BN) e.messageBn else e.messageEn,
                    )
                }
            } catch (e: Exception) {
                // The session is re-read from the keystore so the state matches what is stored
                // after a failed submit.
                _uiState.update { it.copy(session = keystore.loadSession(), spotRegLoading = false) }
                handleApiError(e, strings.spotRegFailedMsg)
            }
        }
    }

    fun clearSpotOutcome() {
        _uiState.update { it.copy(lastSpotRegOutcome = null) }
    }

    /** Select the walkie-talkie channel. */
    fun selectWalkieChannel(channel: WalkieTalkieChannel) {
        WalkieTalkieEngine.selectChannel(channel)
        // If the service is not running, the new channel only takes effect on the next start.
        if (walkieState.value.isServiceRunning) {
            // Restart the service with the newly selected channel.
            startWalkieService()
        }
    }

    /**
     * Start the foreground Walkie-Talkie service bound to the active event.
     * Returns false when there is no usable session or no event context to scope
     * the channel to.
     */
    fun startWalkieService(): Boolean {
        val session = _uiState.value.session ?: return false
        // A revoked device never starts the service.
        if (session.isDeviceRevoked) return false
        val meta = snapshotMeta.value
        // Tenant and event come from the snapshot meta when it is cached, otherwise from the
        // session and the typed input.
        val tenantUlid = meta?.tenantUlid ?: session.tenantUlid
        val eventUlid = meta?.eventUlid ?: _uiState.value.selectedEventUlidInput.trim()
        if (tenantUlid.isBlank() || eventUlid.isBlank()) {
            val strings = currentStrings()
            _uiState.update { it.copy(error = strings.walkieEventRequiredMsg) }
            return false
        }
        // Without a user public id, the device UID is used as the sender.
        val senderUlid = session.userPublicId.ifBlank { keystore.getOrCreateDeviceUid() }
        val senderName = session.userFullName.ifBlank { "Volunteer" }
        // The engine identity is set before the service starts, using the same values passed to
        // it.
        WalkieTalkieEngine.updateIdentity(tenantUlid, eventUlid, senderUlid, senderName)
        WalkieTalkieForegroundService.start(
            app,
            tenantUlid,
            eventUlid,
            senderUlid,
            senderName,
            walkieState.value.activeChannel.id
        )
        return true
    }

    fun stopWalkieService() {
        WalkieTalkieForegroundService.stop(app)
    }

    fun beginWalkieTransmit() {
        // If the service is not running it is started first. Transmitting is skipped when that
        // start fails.
        if (!walkieState.value.isServiceRunning && !startWalkieService()) return
        WalkieTalkieEngine.startTransmitting()
    }

    fun endWalkieTransmit() {
        WalkieTalkieEngine.stopTransmitting()
    }

    fun dismissBanner() {
        _uiState.update { it.copy(error = null) }
    }

}
