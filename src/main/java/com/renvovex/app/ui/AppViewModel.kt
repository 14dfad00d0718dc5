package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.data.RenvovexApiException
import com.renvovex.app.walkietalkie.WalkieTalkieEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as RenvovexApplication
    private val keystore = app.keystoreProvider
    private val api = app.apiClient
    internal val repo = app.repository
    internal val guestRepo = app.guestRepository
    internal val pushHelper = app.pushRegistrationHelper
    val pdfHelper = app.pdfDocumentHelper
    val galleryMediaLoader = app.galleryMediaLoader

    internal val _uiState: MutableStateFlow<AppRootUiState> = run {
        val initialSession = keystore.loadSession()
        // Volunteer mode only for a live session that unlocks it.
        val canVolunteer = initialSession != null && !initialSession.isDeviceRevoked &&
            initialSession.unlocksVolunteerMode
        // Selected event and guest state both start from the stored session, or "" without one.
        MutableStateFlow(
            AppRootUiState(
                locale = AppLocale.fromCode(keystore.localeCode),
                session = initialSession,
                appMode = if (canVolunteer) AppMode.VOLUNTEER else AppMode.GUEST,
                loginState = LoginUiState(keystore.lastTenantHost),
                guestState = GuestUiState(
                    initialSession?.selectedEventUlid.orEmpty(),
                    pushOptedIn = keystore.isPushOptedIn(),
                ),
                selectedEventUlid = initialSession?.selectedEventUlid.orEmpty(),
            ),
        )
    }
    val uiState: StateFlow<AppRootUiState> = _uiState.asStateFlow()
    val walkieState = WalkieTalkieEngine.state

    // ------------------------------------------------------------------
    // Room-backed flows (Volunteer Mode)
    // ------------------------------------------------------------------

    val snapshotMeta = repo.observeSnapshotMeta().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * WhileSubscribed(5_000) keeps the query running 5 s after the last collector leaves, so a
     * brief resubscribe reuses it.
     */
    val pendingCount = repo.observeOperationCountByStatus("pending").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val syncedCount = repo.observeOperationCountByStatus("synced").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val conflictCount = repo.observeOperationCountByStatus("conflict").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val failedCount = repo.observeOperationCountByStatus("failed").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val rejectedCount = repo.observeOperationCountByStatus("rejected").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val allOperations = repo.observePendingOperations().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Switching to a new snapshot id cancels the query for the previous one. With no snapshot, the
     * count is 0.
     */
    val attendeeCount = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(0) else repo.observeSnapshotAttendeeCount(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val checkedInCount = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(0) else repo.observeSnapshotCheckedInCount(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val distributionItems = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(emptyList()) else repo.observeSnapshotDistributionItems(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val totalDistributedCount = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(0) else repo.observeSnapshotTotalDistributedCount(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val registrationTiers = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(emptyList()) else repo.observeSnapshotRegistrationTiers(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val batches = snapshotMeta.flatMapLatest { meta ->
        if (meta == null) flowOf(emptyList()) else repo.observeSnapshotBatches(meta.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ------------------------------------------------------------------
    // Guest mode — Room-cached flows
    // ------------------------------------------------------------------

    val guestRegistrations = guestRepo.observeCachedRegistrations()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val guestPasses = guestRepo.observeCachedPasses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Keyed on the selected event only. Because of distinctUntilChanged, unrelated uiState updates
     * do not restart the cached query, and a blank ulid yields an empty list.
     */
    val guestScheduleItems = uiState.map { state -> state.selectedEventUlid }
        .distinctUntilChanged()
        .flatMapLatest { ulid ->
            if (ulid.isBlank()) flowOf(emptyList()) else guestRepo.observeCachedScheduleForEvent(ulid)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val guestAnnouncements = guestRepo.observeCachedAnnouncements()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Strings follow the locale at call time, not at construction.
     */
    private fun currentStrings(): AppStrings = Strings.forLocale(_uiState.value.locale)

    init {
        // Purge expired snapshots on startup
        viewModelScope.launch {
            repo.purgeExpiredSnapshotsOnStartup()
        }
        // Apply the walkie-talkie identity on startup.
        syncWalkieIdentity()
        // This collector lives as long as the ViewModel, so snapshotMeta keeps its upstream active
        // even when no UI subscribes.
        viewModelScope.launch {
            snapshotMeta.collect { meta ->
                if (meta != null) {
                    val state = _uiState.value
                    // The session check reads a single value before update, so a session change
                    // racing with this emission is not re-checked inside the lambda.
                    if (state.session != null && !state.session.isDeviceRevoked) {
                        _uiState.update { current ->
                            val resumedSync = if (current.appMode == AppMode.VOLUNTEER && current.volunteerSyncState in setOf(SyncState.UNRECOVERABLE, SyncState.WRONG_TENANT, SyncState.UPDATE_REQUIRED)) {
                                SyncState.CONNECTED
                            } else {
                                current.volunteerSyncState
                            }
                            // Returns the same instance when nothing changed, so the StateFlow
                            // does not emit. The message is cleared only when the sync state
                            // actually moves.
                            if (resumedSync == current.volunteerSyncState) current else current.copy(volunteerSyncState = resumedSync, message = null)
                        }
                    }
                } else {
                    // Let the user see why the cached snapshot disappeared.
                    _uiState.update { current ->
                        if (current.appMode == AppMode.VOLUNTEER && current.volunteerSyncState == SyncState.CONNECTED) {
                            // Only a connected volunteer is downgraded. A sync state already
                            // showing an error keeps its own message.
                            current.copy(volunteerSyncState = SyncState.STALE, message = currentStrings().snapshotOfflineExpired)
                        } else {
                            current
                        }
                    }
                }
            }
        }
        // Refresh guest data on startup when a usable session exists.
        val startupSession = _uiState.value.session
        // Startup refresh needs a non-revoked session with a non-blank token.
        if (startupSession != null && !startupSession.isDeviceRevoked && startupSession.token.isNotBlank()) {
            refreshAllGuestData()
        }
    }

    companion object {
        /**
         * Null and any other exception type give false.
         */
        fun isDeviceRevokedError(ex: Throwable?): Boolean =
            ex is RenvovexApiException && ex.isDeviceRevoked
    }
}
