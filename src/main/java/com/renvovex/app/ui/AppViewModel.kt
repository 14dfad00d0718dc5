/*
 * Keeps the app's whole screen state in one MutableStateFlow of AppRootUiState and exposes it
 * read-only, alongside Room-backed StateFlows for the cached volunteer snapshot and the guest
 * caches. Each public command either edits state at once or launches a coroutine in
 * viewModelScope. That coroutine sets a loading flag, calls the API client or a repository, and
 * then writes the result or clears the flag. Failures go through handleApiError: a device-revoked
 * error wipes local data, reloads the session and drops to guest mode. Multi-step refreshes check
 * that result or the session's revoked flag between steps and stop early. The session lives in
 * both the keystore and state, so code that changes it saves it first and then copies it into
 * state.
 */
package com.renvovex.app.ui

import android.app.Application
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.AuthDataDto
import com.renvovex.app.data.DistributionLookupOutcome
import com.renvovex.app.data.EventAttendeeDto
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.data.LoginRequestDto
import com.renvovex.app.data.PublicInstitutionPayload
import com.renvovex.app.data.RegisterRequestDto
import com.renvovex.app.data.RegistrationAttendeeDraft
import com.renvovex.app.data.RegistrationSummaryDto
import com.renvovex.app.data.RenvovexApiException
import com.renvovex.app.data.SnapshotUnavailableOrExpiredException
import com.renvovex.app.data.UpsertAlumniRequestDto
import com.renvovex.app.walkietalkie.WalkieTalkieChannel
import com.renvovex.app.walkietalkie.WalkieTalkieEngine
import com.renvovex.app.walkietalkie.WalkieTalkieForegroundService
import com.renvovex.app.walkietalkie.WalkieTalkieUiState
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The application passed in must be a RenvovexApplication; the cast below throws a
 * ClassCastException otherwise. All collaborators are taken from it once, at construction.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as RenvovexApplication
    /**
     * The keystore provider is the persistent side of the state: the session, locale code, last
     * tenant host, device uid and push opt-in are read from it and written back to it throughout
     * this class.
     */
    private val keystore = app.keystoreProvider
    private val api = app.apiClient
    /**
     * These are internal rather than private, so code in this module that extends the view model
     * (such as the push and flow helpers called below) can reach the repositories.
     */
    internal val repo = app.repository
    internal val guestRepo = app.guestRepository
    internal val pushHelper = app.pushRegistrationHelper
    val pdfHelper = app.pdfDocumentHelper
    val galleryMediaLoader = app.galleryMediaLoader

    /**
     * Built once, synchronously, from the keystore, so a restarted process resumes with its stored
     * session, locale and last host. The guest event selection is seeded from the session.
     * Example: a stored session with unlocksVolunteerMode true but isDeviceRevoked true starts in
     * GUEST, and so does a missing session.
     */
    internal val _uiState: MutableStateFlow<AppRootUiState> = run {
        val initialSession = keystore.loadSession()
        // Volunteer mode only for a live session that unlocks it.
        val canVolunteer = initialSession != null && !initialSession.isDeviceRevoked &&
            initialSession.unlocksVolunteerMode
        MutableStateFlow(
            AppRootUiState(
                locale = AppLocale.fromCode(keystore.localeCode),
                session = initialSession,
                activeMode = if (canVolunteer) AppMode.VOLUNTEER else AppMode.GUEST,
                loginState = LoginUiState(keystore.lastTenantHost),
                guestState = GuestUiState(
                    initialSession?.selectedEventUlid.orEmpty(),
                    pushAlertsEnabled = keystore.isPushOptedIn(),
                ),
            ),
        )
    }
    /**
     * Every write goes through _uiState.update, a compare-and-set loop that may run its lambda
     * more than once under contention. That is why the update lambdas here only copy state and
     * never start work.
     */
    val uiState: StateFlow<AppRootUiState> = _uiState.asStateFlow()
    /**
     * Walkie state is read straight from WalkieTalkieEngine and not from _uiState.
     * selectWalkieChannel, startWalkieService and beginWalkieTransmit read its isServiceRunning
     * and activeChannel before acting.
     */
    val walkieState: StateFlow<WalkieTalkieUiState> = WalkieTalkieEngine.state

    // ------------------------------------------------------------------
    // Room-backed flows (Volunteer Mode)
    // ------------------------------------------------------------------

    // Meta row of the cached event snapshot; null when no snapshot is cached.
    val snapshotMeta = repo.observeSnapshotMeta().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * Each status count is a separate Room query keyed by a literal status string.
     * WhileSubscribed(5_000) keeps the query running for five seconds after the last collector
     * leaves, so a configuration change does not restart it. The value is 0 until the first row
     * count arrives.
     */
    val pendingCount = repo.observeOperationCountByStatus("pending").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val syncedCount = repo.observeOperationCountByStatus("synced").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val conflictCount = repo.observeOperationCountByStatus("conflict").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val failedCount = repo.observeOperationCountByStatus("failed").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val rejectedCount = repo.observeOperationCountByStatus("rejected").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    /**
     * The initial value is an empty list, so the UI shows no operations until Room emits for the
     * first time.
     */
    val allOperations = repo.observePendingOperations().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * flatMapLatest cancels the inner query each time a new meta arrives, so the count always
     * belongs to the snapshot that is cached right now. A null meta is passed through to
     * attendeeCountFor as well.
     */
    val attendeeCount = snapshotMeta.flatMapLatest { meta ->
        attendeeCountFor(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val checkedInCount = snapshotMeta.flatMapLatest { meta ->
        checkedInCountFor(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    /**
     * Distribution items, tiers and batches follow the same pattern. distributeItem and
     * submitSpotRegistration take entities from these lists.
     */
    val distributionItems = snapshotMeta.flatMapLatest { meta ->
        distributionItemsFor(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val totalDistributedCount = snapshotMeta.flatMapLatest { meta ->
        totalDistributionsFor(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    val registrationTiers = snapshotMeta.flatMapLatest { meta ->
        registrationTiersFlow(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Starts empty and switches to the new snapshot's batches whenever snapshotMeta emits a
     * different row.
     */
    val batches = snapshotMeta.flatMapLatest { meta ->
        batchesFlow(meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ------------------------------------------------------------------
    // Guest mode — Room-cached flows
    // ------------------------------------------------------------------

    val guestRegistrations = guestRepo.observeCachedRegistrations()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Passes come from the Room cache. refreshGuestPassesAndPaymentsInternal runs the network
     * refresh, but it does not copy passes into state.
     */
    val guestPasses = guestRepo.observeCachedPasses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * distinctUntilChanged drops repeated values, so flatMapLatest restarts cachedScheduleFlow
     * only when the emitted event id actually changes, not on every unrelated state change.
     */
    val guestScheduleItems = SelectedEventFlow(uiState)
        .distinctUntilChanged()
        .flatMapLatest { ulid ->
            cachedScheduleFlow(ulid)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val guestAnnouncements = guestRepo.observeCachedAnnouncements()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The locale is read at call time. Commands capture these strings before launching, so their
     * messages use the locale that was active when the user acted.
     */
    private fun currentStrings(): AppStrings = Strings.forLocale(_uiState.value.locale)

    /**
     * The startup steps run in order, but each launch runs on its own. The purge, the meta watcher
     * and the guest refresh are not sequenced against each other.
     */
    init {
        // Purge expired snapshots on startup
        viewModelScope.launch {
            repo.purgeExpiredSnapshotsOnStartup()
        }
        // Apply the walkie-talkie identity on startup.
        syncWalkieIdentity()
        // This collector launched in viewModelScope keeps snapshotMeta subscribed for the view
        // model's whole life, so the five-second WhileSubscribed window never lapses while it
        // runs. It also moves the volunteer sync state between STALE and CONNECTED as a snapshot
        // appears or disappears.
        viewModelScope.launch {
            snapshotMeta.collect { meta ->
                if (meta != null) {
                    // The session is checked from a plain read before the update. A revoked or
                    // missing session leaves the sync state untouched when a snapshot shows up.
                    val state = _uiState.value
                    if (state.session != null && !state.session.isDeviceRevoked) {
                        _uiState.update { current ->
                            val resumedSync = if (current.activeMode == AppMode.VOLUNTEER && current.volunteerSyncState == SyncState.STALE) {
                                SyncState.CONNECTED
                            } else {
                                current.volunteerSyncState
                            }
                            // Returning current unchanged keeps the existing banner. The banner is
                            // cleared only when STALE actually turns into CONNECTED.
                            if (resumedSync == current.volunteerSyncState) current else current.copy(volunteerSyncState = resumedSync, statusBanner = null)
                        }
                    }
                } else {
                    // Let the user see why the cached snapshot disappeared.
                    _uiState.update { current ->
                        if (current.activeMode == AppMode.VOLUNTEER && current.volunteerSyncState == SyncState.CONNECTED) {
                            // Only a CONNECTED volunteer is downgraded, so the expiry banner is
                            // not posted again on repeated null emissions once the state is STALE.
                            current.copy(volunteerSyncState = SyncState.STALE, statusBanner = currentStrings().snapshotOfflineExpired)
                        } else {
                            current
                        }
                    }
                }
            }
        }
        // A second, independent collector on the same meta flow. It shares the upstream through
        // stateIn and does not start another Room query.
        viewModelScope.launch { snapshotMeta.collect(EventSnapshotCollector(this@AppViewModel)) }
        // Refresh guest data on startup when a usable session exists.
        val startupSession = _uiState.value.session
        // A blank token counts as no session, so a restored but incomplete session does not
        // trigger the network refresh.
        if (startupSession != null && !startupSession.isDeviceRevoked && startupSession.token.isNotBlank()) {
            refreshAllGuestData()
        }
    }

    // Returns true when the error meant this device was revoked and the revocation reset was applied.
    internal suspend fun handleApiError(
        e: Throwable,
        fallback: String? = null,
        showBannerIfNotRevoked: Boolean = true
    ): Boolean {
        // The revocation path runs in a fixed order: the repository wipes its data, cached gallery
        // media is cleared, the session is reloaded from the keystore and put into state, and then
        // the UI resets to guest mode with the error message as the banner.
        if (isDeviceRevokedError(e)) {
            repo.handleDeviceRevoked()
            galleryMediaLoader.clearAll()
            val refreshedSession = keystore.loadSession()
            _uiState.update { it.copy(session = refreshedSession) }
            applyRevocationResetIfNeeded(true, e.message)
            return true
        }
        // The non-revoked path only posts a banner and still returns false when the banner is
        // suppressed. Example: e.message null with fallback "X" sets the banner to "X". If both
        // are null or blank, the banner is left as it is.
        if (showBannerIfNotRevoked) {
            val message = e.message ?: fallback
            if (!message.isNullOrBlank()) {
                _uiState.update { it.copy(statusBanner = message) }
            }
        }
        return false
    }

    /**
     * The new locale is saved before state changes. With a live session and push alerts on, the
     * device re-registers with the new locale code. A failure is silent unless it means
     * revocation.
     */
    fun toggleLocale() {
        val next = _uiState.value.locale.toggle()
        keystore.setLocaleCode(next.code)
        _uiState.update { it.copy(locale = next) }
        val session = _uiState.value.session
        if (session != null && !session.isDeviceRevoked && _uiState.value.guestState.pushAlertsEnabled) {
            viewModelScope.launch {
                pushHelper.registerIfEnabled(next.code).onFailure { error ->
                    handleApiError(error, showBannerIfNotRevoked = false)
                }
            }
        }
    }

    /**
     * Every edit to a login field also clears errorMessage, so a stale error disappears as soon as
     * the user changes the form. The directory consent toggle is the one setter that leaves the
     * error in place.
     */
    fun setAuthModeRegister(registerMode: Boolean) {
        _uiState.update { it.copy(loginState = it.loginState.copy(isRegisterMode = registerMode, errorMessage = null)) }
    }

    fun updateTenantHost(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(tenantHost = value, errorMessage = null)) }
    }

    fun updateIdentifier(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(identifier = value, errorMessage = null)) }
    }

    fun updateRegisterFullName(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(fullName = value, errorMessage = null)) }
    }

    fun updateRegisterPhone(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(phone = value, errorMessage = null)) }
    }

    fun updateRegisterEmail(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(email = value, errorMessage = null)) }
    }

    fun updatePassword(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(password = value, errorMessage = null)) }
    }

    fun updateConfirmPassword(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(confirmPassword = value, errorMessage = null)) }
    }

    fun updateDirectoryConsent(enabled: Boolean) {
        _uiState.update { it.copy(loginState = it.loginState.copy(directoryConsent = enabled)) }
    }

    /**
     * A blank host returns silently with no flag change. The host is trimmed before use, and it is
     * saved as the last tenant host only after the institution lookup succeeds.
     */
    fun verifyHostConnection() {
        val host = _uiState.value.loginState.tenantHost.trim()
        if (host.isEmpty()) return
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(loginState = it.loginState.copy(isCheckingHost = true, errorMessage = null)) }
            try {
                val institution = api.getPublicInstitution(host)
                keystore.setLastTenantHost(host)
                _uiState.update {
                    it.copy(
                        loginState = it.loginState.copy(
                            isCheckingHost = false,
                            verifiedInstitution = institution
                        )
                    )
                }
            } catch (error: Exception) {
                // A failed check clears verifiedInstitution, so signIn and signUp will look the
                // institution up again on their own.
                _uiState.update {
                    it.copy(
                        loginState = it.loginState.copy(
                            isCheckingHost = false,
                            verifiedInstitution = null,
                            errorMessage = error.message ?: strings.unableToConnectHost
                        )
                    )
                }
            }
        }
    }

    /**
     * The inputs are read from the login state at tap time. Edits made while the request is in
     * flight do not affect it.
     */
    fun signIn() {
        val s = currentStrings()
        val state = _uiState.value.loginState
        val host = state.tenantHost.trim()
        val identifier = state.identifier.trim()
        val password = state.password
        Log.i("RenvovexAuth", "signIn triggered: host=$host, identifier=$identifier")
        if (host.isEmpty() || identifier.isEmpty() || password.isEmpty()) {
            Log.w("RenvovexAuth", "signIn rejected: empty fields")
            _uiState.update {
                it.copy(loginState = it.loginState.copy(errorMessage = s.hostPhonePasswordRequired))
            }
            return
        }
        val normalizedIdentifier = if (identifier.contains("@")) {
            identifier
        } else {
            BdPhoneNormalizer.tryNormalize(identifier) ?: identifier
        }
        Log.i("RenvovexAuth", "signIn proceeding with normalizedIdentifier: $normalizedIdentifier")

        viewModelScope.launch {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(isSigningIn = true, errorMessage = null))
            }
            // The institution lookup is best effort; a failure leaves it null.
            var publicEntry = state.verifiedInstitution
            // The verified institution from verifyHostConnection is reused when present. Otherwise
            // one more lookup is tried, and its failure does not block login.
            if (publicEntry == null) {
                try {
                    publicEntry = api.getPublicInstitution(host)
                } catch (e: Throwable) {
                    publicEntry = null
                }
            }
            try {
                // deviceUid comes from getOrCreateDeviceUid, so the same device identifier is sent
                // on every login and registration from this install.
                val data = api.login(
                    host,
                    LoginRequestDto(
                        identifier = normalizedIdentifier,
                        password = password,
                        deviceName = Build.MODEL ?: "Android",
                        deviceUid = keystore.getOrCreateDeviceUid(),
                        platform = "android",
                    ),
                )
                Log.i("RenvovexAuth", "signIn API success: token received for user ${data.user.fullName}")
                completeAuthSuccess(host, publicEntry, data)
            } catch (ex: Exception) {
                Log.e("RenvovexAuth", "signIn API error: ${ex.message}", ex)
                // On failure only isSigningIn and the message change. The typed password stays, so
                // the user can retry without retyping it.
                _uiState.update {
                    it.copy(loginState = it.loginState.copy(isSigningIn = false, errorMessage = ex.message ?: s.loginFailedMsg))
                }
            }
        }
    }

    /**
     * The fields are read from the login state once, before validation and the request.
     */
    fun signUp() {
        val state = _uiState.value.loginState
        val s = currentStrings()
        val host = state.tenantHost.trim()
        val name = state.fullName.trim()
        val normalized = BdPhoneNormalizer.tryNormalize(state.phone)
        val email = state.email.trim().takeIf { it.isNotBlank() }
        val password = state.password
        val confirm = state.confirmPassword

        var error: String? = null
        // The first matching rule wins. Example: an empty host together with a six-character
        // password shows only hostFullNameRequired. A password of exactly 8 characters passes the
        // length check.
        when {
            host.isEmpty() || name.isEmpty() -> error = s.hostFullNameRequired
            normalized == null -> error = s.invalidBdPhoneError
            password.length < 8 -> error = s.passwordLengthError
            password != confirm -> error = s.passwordMismatchError
        }

        if (error != null) {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(errorMessage = error))
            }
            return
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(isSigningIn = true, errorMessage = null))
            }
            // The institution lookup is best effort; a failure leaves it null.
            var publicEntry = state.verifiedInstitution
            if (publicEntry == null) {
                try {
                    publicEntry = api.getPublicInstitution(host)
                } catch (e: Throwable) {
                    publicEntry = null
                }
            }
            try {
                // normalized is non-null here, because the null case set error and returned before
                // the launch.
                val data = api.register(
                    host,
                    RegisterRequestDto(
                        fullName = name,
                        phone = normalized!!,
                        email = email,
                        password = password,
                        passwordConfirmation = confirm,
                        preferredLocale = _uiState.value.locale.code,
                        consents = if (state.directoryConsent) listOf("directory") else emptyList(),
                        deviceName = Build.MODEL ?: "Android",
                        deviceUid = keystore.getOrCreateDeviceUid(),
                        platform = "android",
                    ),
                )
                completeAuthSuccess(host, publicEntry, data)
            } catch (ex: Exception) {
                _uiState.update {
                    it.copy(loginState = it.loginState.copy(isSigningIn = false, errorMessage = ex.message ?: s.signupFailedMsg))
                }
            }
        }
    }

    /**
     * Shared by sign-in and sign-up. It decides whether to wipe local data, builds and stores the
     * session, resets the UI, and then starts push registration and the guest refreshes.
     */
    private suspend fun completeAuthSuccess(
        host: String,
        institution: PublicInstitutionPayload?,
        auth: AuthDataDto,
    ) {
        val membership = auth.currentMembership
        val unlocksVolunteer = membership?.unlocksVolunteerMode == true
        // The tenant id comes from the membership first, then from the institution, then "".
        // Example: with no membership and no institution the id is "", which differs from any
        // stored non-empty tenant, so the check below wipes local data.
        val newTenantUlid = membership?.tenantUlid ?: institution?.tenantUlid ?: ""
        val previousSession = keystore.loadSession()
        // Local data belongs to the previous user; wipe it unless the same user signs in again on the same tenant.
        if (previousSession == null ||
            previousSession.isDeviceRevoked ||
            previousSession.tenantUlid != newTenantUlid ||
            previousSession.userPublicId != auth.user.publicId
        ) {
            repo.wipeAllLocalUserData()
            galleryMediaLoader.clearAll()
        }
        // The arguments are positional, so their order must match the StoredAuthSession
        // constructor. counterCode is not passed, so a new login takes the constructor's default.
        // The QR key version defaults to 1 when the institution is unknown.
        val session = StoredAuthSession(
            auth.token,
            host,
            newTenantUlid,
            institution?.institution?.nameBn ?: "",
            institution?.institution?.nameEn ?: "",
            auth.user.publicId,
            auth.user.fullName,
            auth.user.phoneNormalized,
            auth.user.email,
            auth.user.preferredLocale,
            unlocksVolunteer,
            membership?.roles?.map { it.slug } ?: emptyList(),
            membership?.permissions ?: emptyList(),
            institution?.qrSigningPublicKey,
            institution?.qrSigningKeyVersion ?: 1,
        )
        keystore.saveSession(session)
        // The password is cleared from state once the session is stored, and guest state is
        // rebuilt from scratch.
        _uiState.update {
            it.copy(
                session = session,
                activeMode = if (unlocksVolunteer) AppMode.VOLUNTEER else AppMode.GUEST,
                loginState = it.loginState.copy(
                    password = "",
                    isSigningIn = false,
                    verifiedInstitution = institution,
                ),
                guestState = GuestUiState(pushAlertsEnabled = keystore.isPushOptedIn()),
            )
        }
        syncWalkieIdentity()
        // Passes and push registration run in one coroutine, one after the other. The
        // refreshAllGuestData call below launches its own chain in parallel with them.
        viewModelScope.launch {
            refreshGuestPassesAndPaymentsInternal()
            registerPushAfterAuth()
        }
        refreshAllGuestData()
    }

    /**
     * Switching to GUEST is always allowed. A VOLUNTEER request without a qualifying session is
     * ignored silently.
     */
    fun switchMode(mode: AppMode) {
        val currentSession = _uiState.value.session
        // Volunteer mode requires a valid session whose membership unlocks it.
        if (mode == AppMode.VOLUNTEER &&
            (currentSession == null || currentSession.isDeviceRevoked || !currentSession.unlocksVolunteerMode)
        ) {
            return
        }
        _uiState.update { it.copy(activeMode = mode) }
    }

    /**
     * The counter code is saved to the keystore before state, so it survives a restart. Example: "
     * B2 " becomes "B2", and "   " becomes "GATE-01". Nothing happens without a session or on a
     * revoked device.
     */
    fun updateCounterCode(counterCode: String) {
        val current = _uiState.value.session ?: return
        if (current.isDeviceRevoked) return
        // A blank counter code falls back to the default gate.
        val updated = current.copy(counterCode = counterCode.trim().ifEmpty { "GATE-01" })
        keystore.saveSession(updated)
        _uiState.update { it.copy(session = updated) }
    }

    /**
     * After the repository wipe, the root state is replaced by a fresh one that keeps only the
     * locale and the last tenant host, with no session and GUEST mode.
     */
    fun signOut() {
        viewModelScope.launch {
            repo.signOutWipe()
            _uiState.update {
                AppRootUiState(
                    it.locale,
                    null,
                    AppMode.GUEST,
                    LoginUiState(keystore.getLastTenantHost()),
                )
            }
        }
    }

    /**
     * The steps run one after another in one coroutine. Home data goes first because it fills
     * availableEvents, and the passes refresh builds its event map from that list. Only the home
     * step returns a stop flag. For the later steps, handleApiError has already put the revoked
     * session into state, so the flag checks between them end the chain.
     */
    fun refreshAllGuestData() {
        viewModelScope.launch {
            val revokedDuringHome = refreshGuestHomeDataInternal()
            if (revokedDuringHome) return@launch
            // Each step stops the chain once the device has been revoked.
            if (_uiState.value.session?.isDeviceRevoked == true) return@launch
            refreshGuestPassesAndPaymentsInternal()
            if (_uiState.value.session?.isDeviceRevoked == true) return@launch
            loadMyAlumniProfileInternal()
            if (_uiState.value.session?.isDeviceRevoked == true) return@launch
            searchAlumniDirectoryInternal(1)
            if (_uiState.value.session?.isDeviceRevoked == true) return@launch
            loadGalleryAlbumsInternal()
            if (_uiState.value.session?.isDeviceRevoked == true) return@launch
            refreshCommunityAllInternal()
        }
    }

    /**
     * The stop flag from the internal refresh is ignored here, since nothing follows it.
     */
    fun refreshGuestHomeData() {
        viewModelScope.launch {
            refreshGuestHomeDataInternal()
        }
    }

    /**
     * Reloads events, batches, payment methods, the selected event's schedule and the
     * announcements. Returns true as soon as the error handler asks to stop the refresh.
     */
    private suspend fun refreshGuestHomeDataInternal(): Boolean {
        // The host falls back to the login field, so public events can load before anyone signs
        // in. A blank host returns false without touching isLoadingHome.
        val tenantHost = _uiState.value.session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (tenantHost.isBlank()) {
            return false
        }

        _uiState.update {
            it.copy(
                guestState = it.guestState.copy(isLoadingHome = true)
            )
        }

        val events = try {
            api.getPublicEvents(tenantHost)
        } catch (error: Exception) {
            // On a stop, clear isLoadingHome before returning, or the refresh indicator would stay
            // on. On any other failure, null keeps the previous value in the update below.
            if (handleApiError(error, showBannerIfNotRevoked = false)) {
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(isLoadingHome = false))
                }
                return true
            }
            null
        }
        // Batches and payment methods follow the same rule as events: a revocation stops the
        // refresh, and any other failure yields null, which keeps the old list.
        val loadedBatches = try {
            guestRepo.loadBatches()
        } catch (error: Exception) {
            if (handleApiError(error, showBannerIfNotRevoked = false)) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingHome = false)) }
                return true
            }
            null
        }
        val loadedPaymentMethods = try {
            guestRepo.loadPaymentMethods()
        } catch (error: Exception) {
            if (handleApiError(error, showBannerIfNotRevoked = false)) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingHome = false)) }
                return true
            }
            null
        }
        // If the events fetch failed, the events already in state are reused.
        val resolvedEvents = events ?: _uiState.value.availableEvents
        // The previous selection survives only if it is still listed. Example: previous "E2" with
        // events [E1, E3] selects E1. An empty event list selects "".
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
                    isLoadingHome = false
                )
            )
        }

        // These run after isLoadingHome is already false, so their failures need no flag reset.
        if (selectedEventUlid.isNotBlank()) {
            try {
                // Schedule and announcement failures are silent unless they mean revocation.
                guestRepo.refreshSchedule(selectedEventUlid)
            } catch (error: Exception) {
                if (handleApiError(error, showBannerIfNotRevoked = false)) {
                    return true
                }
            }
        }

        try {
            guestRepo.refreshAnnouncements(null)
        } catch (error: Exception) {
            if (handleApiError(error, showBannerIfNotRevoked = false)) {
                return true
            }
        }
        return false
    }

    /**
     * State is set before the request, so guestScheduleItems switches to that event's cached rows
     * at once. The network refresh follows, and its errors show a banner.
     */
    fun selectGuestEvent(eventUlid: String) {
        _uiState.update { it.copy(guestState = it.guestState.copy(selectedEventUlid = eventUlid)) }
        viewModelScope.launch {
            try {
                guestRepo.refreshSchedule(eventUlid)
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The strings are captured now, so messages from the launched work use the current locale.
     */
    fun setPushNotificationsEnabled(enabled: Boolean) {
        val strings = currentStrings()
        viewModelScope.launch {
            applyPushNotificationsEnabled(enabled, strings)
        }
    }

    /**
     * Any old banner is cleared when submission starts. On success the banner shows the
     * registration number, for example the created message followed by "(#1042)". Passes and
     * payments are then refreshed before onSuccess runs. On failure onSuccess is not called, and
     * the fallback message is used only when the error has none.
     */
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
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(isSubmittingRegistration = true),
                    statusBanner = null,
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
                        statusBanner = "${strings.registrationCreatedMsg} (#${created.registrationNumber})",
                    )
                }
                refreshGuestPassesAndPaymentsInternal()
                onSuccess(created)
            } catch (e: Exception) {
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

    /**
     * Runs only for a session that has a token and is not revoked.
     */
    private suspend fun refreshGuestPassesAndPaymentsInternal() {
        val session = _uiState.value.session ?: return
        if (session.token.isBlank() || session.isDeviceRevoked) return
        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = true)) }
        // The outer try catches failures of the registration, pass and payment refresh. Those
        // failures clear the loading flag and post no banner.
        try {
            // A failed payment-method load keeps the current list unless the error ends the refresh.
            val methods = try {
                guestRepo.loadPaymentMethods()
            } catch (e: Exception) {
                if (handleApiError(e, showBannerIfNotRevoked = false)) {
                    _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = false)) }
                    return
                }
                null
            }
            // The event map is keyed by publicId from availableEvents. If home data has not loaded
            // yet, the map is empty.
            val eventMap = _uiState.value.availableEvents.associateBy { it.publicId }
            val data = guestRepo.refreshRegistrationsPassesAndPayments(eventMap)
            // Only data.payments from the refresh result is copied into state. The payment methods
            // fall back to the current list when their load returned null.
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(
                        paymentMethods = methods ?: it.guestState.paymentMethods,
                        payments = data.payments,
                        isLoadingPasses = false,
                    )
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = false)) }
            handleApiError(e, showBannerIfNotRevoked = false)
        }
    }

    /**
     * Follows the same shape as registration: clear the banner, set the flag, submit, post a
     * success banner, refresh passes and payments, then call onSuccess. On failure only the flag
     * is reset and the fallback message is offered to handleApiError.
     */
    fun submitManualPayment(
        registrationUlid: String,
        paymentMethodUlid: String,
        amount: Double,
        transactionReference: String?,
        rawPayerPhone: String?,
        notes: String?,
        proofBytes: ByteArray?,
        proofFileName: String?,
        proofMimeType: String?,
        onSuccess: () -> Unit,
    ) {
        val s = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = true), statusBanner = null) }
            try {
                guestRepo.submitManualPayment(
                    registrationUlid,
                    paymentMethodUlid,
                    amount,
                    transactionReference,
                    rawPayerPhone,
                    notes,
                    proofBytes,
                    proofFileName,
                    proofMimeType,
                )
                _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = false), statusBanner = s.paymentSubmittedMsg) }
                refreshGuestPassesAndPaymentsInternal()
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = false)) }
                handleApiError(e, s.paymentFailedMsg)
            }
        }
    }

    // ==========================================
    // PDF COMMANDS
    // ==========================================

    fun openReceiptPdf(paymentUlid: String, receiptNumber: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isOpeningPdf = true)) }
            try {
                // isOpeningPdf is shared by receipt and e-pass downloads. The returned document
                // becomes activePdfPreview and stays there until dismissPdfPreview clears it.
                val doc = guestRepo.downloadAndCacheReceiptPdf(paymentUlid, receiptNumber)
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(activePdfPreview = doc, isOpeningPdf = false))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isOpeningPdf = false)) }
                handleApiError(e, strings.receiptPdfLoadFailedMsg)
            }
        }
    }

    fun openEpassPdf(passUlid: String, passCode: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isOpeningPdf = true)) }
            try {
                // Same flow as the receipt, keyed by pass id and pass code.
                val doc = guestRepo.downloadAndCacheEpassPdf(passUlid, passCode)
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(activePdfPreview = doc, isOpeningPdf = false))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isOpeningPdf = false)) }
                handleApiError(e, strings.epassPdfLoadFailedMsg)
            }
        }
    }

    fun dismissPdfPreview() {
        _uiState.update { it.copy(guestState = it.guestState.copy(activePdfPreview = null)) }
    }

    /**
     * This is a synchronous delegate to the guest repository and does no state update.
     */
    fun decodeCachedAttendees(attendeesJson: String): List<EventAttendeeDto> =
        guestRepo.decodeCachedAttendees(attendeesJson)

    // ==========================================
    // ATTENDEE & PROFILE LOADING
    // ==========================================

    fun loadMyAlumniProfile() {
        viewModelScope.launch {
            loadMyAlumniProfileInternal()
        }
    }

    /**
     * Runs only for a session with a token that is not revoked. A failed load clears the loading
     * flag without a banner, and the old profile stays in state.
     */
    private suspend fun loadMyAlumniProfileInternal() {
        val st = _uiState.value
        val sess = st.session ?: return
        if (sess.token.isBlank() || sess.isDeviceRevoked) return

        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingProfile = true)) }
        try {
            val profile = guestRepo.loadMyProfile()
            _uiState.update {
                it.copy(guestState = it.guestState.copy(
                    myProfile = profile,
                    isLoadingProfile = false
                ))
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingProfile = false)) }
            handleApiError(e, showBannerIfNotRevoked = false)
        }
    }

    /**
     * After a save, the directory reloads page 1 with the current filters so the user's own entry
     * reflects the edit. onSuccess runs only after that search finishes. isSavingProfile is shared
     * with the portrait upload.
     */
    fun saveMyAlumniProfile(request: UpsertAlumniRequestDto, onSuccess: () -> Unit) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isSavingProfile = true)) }
            try {
                val profile = guestRepo.saveMyProfile(request)
                _uiState.update { 
                    it.copy(
                        guestState = it.guestState.copy(
                            isSavingProfile = false,
                            myProfile = profile
                        ),
                        statusBanner = strings.profileSavedMsg
                    )
                }
                searchAlumniDirectoryInternal(1)
                onSuccess()
            } catch (error: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isSavingProfile = false)) }
                handleApiError(error, strings.profileUpdateFailedMsg)
            }
        }
    }

    /**
     * The profile returned by the upload replaces the cached profile, so the new photo shows
     * without a separate reload.
     */
    fun uploadMyPortraitPhoto(bytes: ByteArray, fileName: String, mimeType: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isSavingProfile = true)) }
            try {
                val profile = guestRepo.uploadMyPhoto(bytes, fileName, mimeType)
                _uiState.update { 
                    it.copy(
                        guestState = it.guestState.copy(
                            isSavingProfile = false,
                            myProfile = profile
                        ),
                        statusBanner = strings.portraitUpdatedMsg
                    )
                }
            } catch (error: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isSavingProfile = false)) }
                handleApiError(error, strings.photoUploadFailedMsg)
            }
        }
    }

    /**
     * The defaults are read from state at call time, so a caller passes only the filter that
     * changed. Example: updateDirectoryFilters(city = "Dhaka") keeps the query, batch, profession
     * and blood group. Any change restarts the search at page 1.
     */
    fun updateDirectoryFilters(
        query: String = _uiState.value.guestState.directoryQuery,
        batchUlid: String? = _uiState.value.guestState.directoryBatchUlid,
        city: String = _uiState.value.guestState.directoryCity,
        profession: String = _uiState.value.guestState.directoryProfession,
        bloodGroup: String? = _uiState.value.guestState.directoryBloodGroup
    ) {
        _uiState.update {
            it.copy(
                guestState = it.guestState.copy(
                    directoryQuery = query,
                    directoryBatchUlid = batchUlid,
                    directoryCity = city,
                    directoryProfession = profession,
                    directoryBloodGroup = bloodGroup
                )
            )
        }
        searchAlumniDirectory(page = 1)
    }

    fun searchAlumniDirectory(page: Int = 1) {
        viewModelScope.launch {
            searchAlumniDirectoryInternal(page)
        }
    }

    /**
     * The filters are captured before the request. A filter change made while it is in flight gets
     * its own search.
     */
    private suspend fun searchAlumniDirectoryInternal(page: Int) {
        val g = _uiState.value.guestState
        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingDirectory = true)) }
        try {
            val envelope = guestRepo.searchDirectory(
                query = g.directoryQuery,
                batchUlid = g.directoryBatchUlid,
                city = g.directoryCity,
                profession = g.directoryProfession,
                bloodGroup = g.directoryBloodGroup,
                page = page
            )
            // Later pages are appended to the current list, skipping entries already shown.
            val merged = if (page <= 1) envelope.data else (_uiState.value.guestState.directoryEntries + envelope.data).distinctBy { row -> row.publicId }
            // Paging numbers from meta win over the requested page. With no meta, both the current
            // page and the last page become the requested one. Example: page 3 with no meta
            // reports lastPage 3, so no further page is offered.
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(
                        directoryEntries = merged,
                        directoryPage = envelope.meta?.currentPage ?: page,
                        directoryLastPage = envelope.meta?.lastPage ?: page,
                        isLoadingDirectory = false
                    )
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingDirectory = false)) }
            handleApiError(e)
        }
    }

    fun loadGalleryAlbums(eventUlid: String? = null) {
        viewModelScope.launch {
            loadGalleryAlbumsInternal(eventUlid)
        }
    }

    /**
     * A failed album load is silent and leaves the old albums and photos in place.
     */
    private suspend fun loadGalleryAlbumsInternal(eventUlid: String? = null) {
        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingGallery = true)) }
        try {
            val albums = guestRepo.loadGalleryAlbums(eventUlid)
            val current = _uiState.value.guestState.selectedAlbumUlid
            // Keep the current album while it is still listed, otherwise fall back to the first one.
            val selected = if (current == null || albums.none { album -> album.publicId == current }) albums.firstOrNull()?.publicId else current

            _uiState.update { state ->
                state.copy(
                    guestState = state.guestState.copy(
                        galleryAlbums = albums,
                        selectedAlbumUlid = selected,
                        isLoadingGallery = false
                    )
                )
            }

            // The photo load runs in the same coroutine, so isLoadingGallery turns off and then
            // back on. When no album is left, the photo list is emptied.
            if (selected != null) {
                selectGalleryAlbumInternal(selected)
            } else {
                _uiState.update { state ->
                    state.copy(
                        guestState = state.guestState.copy(
                            galleryPhotos = emptyList()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingGallery = false)) }
            handleApiError(e, showBannerIfNotRevoked = false)
        }
    }

    fun selectGalleryAlbum(albumUlid: String) {
        viewModelScope.launch {
            selectGalleryAlbumInternal(albumUlid)
        }
    }

    /**
     * The album is marked selected before its photos load, so the UI highlights it at once. The
     * previous photos stay visible until they are replaced. A failed photo load shows a banner.
     */
    private suspend fun selectGalleryAlbumInternal(albumUlid: String) {
        _uiState.update { it.copy(guestState = it.guestState.copy(selectedAlbumUlid = albumUlid, isLoadingGallery = true)) }
        try {
            val photos = guestRepo.loadGalleryPhotos(albumUlid = albumUlid)
            _uiState.update { it.copy(guestState = it.guestState.copy(galleryPhotos = photos, isLoadingGallery = false)) }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingGallery = false)) }
            handleApiError(e)
        }
    }

    /**
     * Called directly from UI code as a suspend function. The bearer token is sent only when it is
     * non-blank and the device is not revoked; otherwise null is passed. Returns null for a blank
     * host or any failure, and the failure posts no banner.
     */
    suspend fun loadGalleryPhotoBitmap(photoUlid: String?, maxDimensionPx: Int = 960): Bitmap? {
        val session = _uiState.value.session
        val tenantHost = session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (tenantHost.isBlank()) return null
        return try {
            galleryMediaLoader.loadPhotoBitmap(
                tenantHost = tenantHost,
                photoUlid = photoUlid,
                bearerToken = session?.token?.takeIf { it.isNotBlank() && !session.isDeviceRevoked },
                maxDimensionPx = maxDimensionPx
            )
        } catch (e: Exception) {
            handleApiError(e, showBannerIfNotRevoked = false)
            null
        }
    }

    /**
     * Lets screens post a message into the shared banner slot.
     */
    fun postStatusBanner(message: String) {
        _uiState.update { it.copy(statusBanner = message) }
    }

    /**
     * Applies transform to the community slice inside one atomic update.
     */
    private fun updateCommunity(transform: (CommunityUiState) -> CommunityUiState) {
        _uiState.update { it.copy(guestState = it.guestState.copy(community = transform(it.guestState.community))) }
    }

    fun refreshCommunityAll() {
        viewModelScope.launch { refreshCommunityAllInternal() }
    }

    /**
     * Feed, connections and polls load in that order, each with its current filter from state and
     * with banners off. A stop result or a revoked session ends the chain.
     */
    private suspend fun refreshCommunityAllInternal() {
        val session = _uiState.value.session ?: return
        if (session.token.isBlank() || session.isDeviceRevoked) return
        var stop = loadCommunityFeedInternal(page = 1, showErrorBanner = false)
        if (stop) return
        if (_uiState.value.session?.isDeviceRevoked == true) return
        stop = loadConnectionsInternal(_uiState.value.guestState.community.connectionFilter, showErrorBanner = false)
        if (stop) return
        if (_uiState.value.session?.isDeviceRevoked == true) return
        loadPollsInternal(_uiState.value.guestState.community.pollStatusFilter, showErrorBanner = false)
    }

    fun loadCommunityFeed(page: Int = 1) {
        viewModelScope.launch { loadCommunityFeedInternal(page = page, showErrorBanner = true) }
    }

    /**
     * The filter is written before the reload, because the loader reads selectedPostType from
     * state.
     */
    fun selectCommunityPostFilter(postType: String?) {
        _uiState.update {
            it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(selectedPostType = postType)))
        }
        loadCommunityFeed(page = 1)
    }

    /**
     * This is a suspend function, so it runs in the caller's scope. isBusy is set while the banner
     * is kept. A connection drop is retried once, and on success the banner shows the server's
     * response message.
     */
    suspend fun sendSupportMessage(
        category: String,
        subject: String,
        message: String,
    ) {
        setBusyState(true, clearMessage = false)

        try {
            val session = requireSession(_uiState.value.session)
            val response = retryOnTransientNetwork {
                api.createSupportMessage(
                    session.tenantHost,
                    token = session.token,
                    category = category,
                    subject = subject,
                    message = message,
                )
            }

            clearError()
            _uiState.update {
                it.copy(isBusy = false, statusBanner = response.message)
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(isBusy = false) }
            handleApiError(e, fallback = currentStrings().supportSendError)
        }
    }

    /**
     * A 404 is treated as a server without notifications: the list is emptied and the banner
     * cleared. Any other failure also empties the list and then goes to handleApiError with the
     * fallback text.
     */
    suspend fun refreshNotifications() {
        try {
            val session = requireSession(_uiState.value.session)
            val response = retryOnTransientNetwork {
                api.listNotifications(session.tenantHost, session.token)
            }

            clearError()
            _uiState.update { it.copy(notifications = response) }
        } catch (e: Exception) {
            val schemaMissing = isNotificationsSchemaMissingError(e)
            _uiState.update {
                it.copy(
                    notifications = emptyList(),
                    statusBanner = if (schemaMissing) null else it.statusBanner,
                )
            }
            if (!schemaMissing) {
                handleApiError(e, fallback = currentStrings().errorLoadNotifications)
            }
        }
    }

    /**
     * After a successful mark, the notification list reloads so the read state comes from the
     * server and not from a local edit.
     */
    suspend fun markNotificationRead(notificationUlid: String) {
        try {
            val session = requireSession(_uiState.value.session)
            retryOnTransientNetwork {
                api.markNotificationRead(session.tenantHost, token = session.token, notificationUlid = notificationUlid)
            }

            clearError()
            refreshNotifications()
        } catch (e: Exception) {
            val schemaMissing = isNotificationsSchemaMissingError(e)
            if (!schemaMissing) {
                handleApiError(e, fallback = currentStrings().errorMarkNotificationRead)
            }
        }
    }

    /**
     * Same flow as marking one notification, without an id. A 404 is ignored silently.
     */
    suspend fun markAllNotificationsRead() {
        try {
            val session = requireSession(_uiState.value.session)
            retryOnTransientNetwork {
                api.markAllNotificationsRead(session.tenantHost, session.token)
            }

            clearError()
            refreshNotifications()
        } catch (e: Exception) {
            val schemaMissing = isNotificationsSchemaMissingError(e)
            if (!schemaMissing) {
                handleApiError(e, fallback = currentStrings().errorMarkNotificationsRead)
            }
        }
    }

    /**
     * With clearMessage false, the banner currently shown is kept.
     */
    private fun setBusyState(busy: Boolean, clearMessage: Boolean) {
        _uiState.update { it.copy(isBusy = busy, statusBanner = if (clearMessage) null else it.statusBanner) }
    }

    // Same rule as the repository's own session check: no session, a revoked device or a blank
    // token fails as 401 before any request.
    private fun requireSession(session: StoredAuthSession?): StoredAuthSession {
        // Example: a stored session with token "" fails here as 401 before any request, and the
        // callers' catch blocks route that to handleApiError.
        if (session == null || session.isDeviceRevoked || session.token.isBlank()) {
            throw RenvovexApiException(401, "UNAUTHENTICATED", "Please sign in first.")
        }
        return session
    }

    // A dropped connection is tried once more; answers from the server are not retried.
    private suspend fun <T> retryOnTransientNetwork(block: suspend () -> T): T =
        try { block() } catch (e: IOException) { block() }

    /**
     * Clears the banner after a successful call.
     */
    private fun clearError() {
        _uiState.update { it.copy(statusBanner = null) }
    }

    // A server without the notifications tables answers 404 for these routes.
    private fun isNotificationsSchemaMissingError(e: Exception): Boolean =
        e is RenvovexApiException && e.statusCode == 404

    // Returns the error handler's result on failure, false otherwise.
    private suspend fun loadCommunityFeedInternal(page: Int, showErrorBanner: Boolean): Boolean {
        val session = _uiState.value.session ?: return false
        // With no usable session, this returns before isLoadingFeed is set, so the flag never needs
        // resetting.
        if (session.token.isBlank() || session.isDeviceRevoked) return false

        // The post type is read before the request, so the results belong to the filter active
        // when the load started.
        val postType = _uiState.value.guestState.community.selectedPostType
        _uiState.update { state ->
            state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isLoadingFeed = true)))
        }

        return try {
            val response = guestRepo.loadCommunityPosts(postType = postType, page = page)

            // The merge runs inside the update with the state as it is when the response arrives.
            // Example: page 2 with posts [A, B] and incoming [B, C] gives [A, B, C]. Page 1
            // replaces the list.
            _uiState.update { state ->
                val currentCommunity = state.guestState.community
                val incomingPosts = response.data
                val merged = if (page <= 1) {
                    incomingPosts
                } else {
                    (currentCommunity.posts + incomingPosts).distinctBy { it.publicId }
                }

                state.copy(
                    guestState = state.guestState.copy(
                        community = currentCommunity.copy(
                            isLoadingFeed = false,
                            posts = merged,
                            postsPage = response.meta?.currentPage ?: page,
                            postsLastPage = response.meta?.lastPage ?: page,
                        )
                    )
                )
            }
            // Success returns false, the same value as a skipped load.
            false
        } catch (e: Exception) {
            _uiState.update { state ->
                state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isLoadingFeed = false)))
            }
            handleApiError(e, showBannerIfNotRevoked = showErrorBanner)
        }
    }

    /**
     * The strings are captured at tap time. isSubmittingPost is set and the banner cleared in two
     * separate updates before the request.
     */
    fun createCommunityPost(
        postType: String,
        title: String?,
        body: String,
        batchUlid: String?,
        eventUlid: String?,
        onSuccess: () -> Unit,
    ) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isSubmittingPost = true)))
            }
            _uiState.update { it.copy(statusBanner = null) }

            try {
                val response = guestRepo.createCommunityPost(
                    postType = postType,
                    title = title,
                    body = body,
                    batchUlid = batchUlid,
                    eventUlid = eventUlid,
                )

                // The created post goes to the top, and any copy with the same id is removed, so
                // the feed never shows it twice.
                _uiState.update { state ->
                    val current = state.guestState.community
                    val filteredOld = current.posts.filterNot { it.publicId == response.publicId }
                    state.copy(
                        guestState = state.guestState.copy(
                            community = current.copy(isSubmittingPost = false, posts = listOf(response) + filteredOld)
                        )
                    )
                }

                _uiState.update { it.copy(statusBanner = strings.postCreatedMsg) }
                // Runs only after the post is in state. On failure, only isSubmittingPost is reset and
                // onSuccess is not called.
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { state ->
                    state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isSubmittingPost = false)))
                }
                handleApiError(e)
            }
        }
    }

    /**
     * The post is removed locally only after the server confirms. If its comments were open, the
     * comment panel is closed and emptied.
     */
    fun deleteCommunityPost(postUlid: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.deleteCommunityPost(postUlid)
                _uiState.update { current ->
                    val community = current.guestState.community
                    current.copy(
                        guestState = current.guestState.copy(
                            community = community.copy(
                                posts = community.posts.filterNot { it.publicId == postUlid },
                                activeCommentsPostUlid = community.activeCommentsPostUlid.takeUnless { it == postUlid },
                                activeComments = if (community.activeCommentsPostUlid == postUlid) emptyList() else community.activeComments,
                            ),
                        ),
                    )
                }
                _uiState.update { it.copy(statusBanner = strings.postDeletedMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The panel opens with an empty list and a loading flag before the request starts.
     */
    fun openPostComments(postUlid: String) {
        _uiState.update { current ->
            current.copy(
                guestState = current.guestState.copy(
                    community = current.guestState.community.copy(
                        activeCommentsPostUlid = postUlid,
                        activeComments = emptyList(),
                        isLoadingComments = true,
                    ),
                ),
            )
        }
        viewModelScope.launch {
            try {
                val commentsResponse = guestRepo.loadCommunityComments(postUlid)
                _uiState.update { current ->
                    val community = current.guestState.community
                    current.copy(
                        guestState = current.guestState.copy(
                            // Comments are only applied if the same post is still open.
                            community = if (community.activeCommentsPostUlid == postUlid) {
                                community.copy(
                                    activeComments = commentsResponse.data,
                                    isLoadingComments = false,
                                )
                            } else {
                                community.copy(
                                    isLoadingComments = false,
                                )
                            },
                        ),
                    )
                }
            } catch (e: Exception) {
                _uiState.update { current ->
                    current.copy(
                        guestState = current.guestState.copy(
                            community = current.guestState.community.copy(
                                isLoadingComments = false,
                            ),
                        ),
                    )
                }
                handleApiError(e)
            }
        }
    }

    /**
     * Resets the panel. A comment load still in flight then finds a different open id and only
     * clears its loading flag.
     */
    fun closePostComments() {
        _uiState.update { current ->
            current.copy(
                guestState = current.guestState.copy(
                    community = current.guestState.community.copy(
                        activeCommentsPostUlid = null,
                        activeComments = emptyList(),
                        isLoadingComments = false,
                    ),
                ),
            )
        }
    }

    fun createCommunityComment(postUlid: String, body: String, onSuccess: () -> Unit) {
        // isSubmittingComment is set before launching, so the UI sees it at once; both the success and
        // failure paths clear it.
        _uiState.update { st ->
            st.copy(guestState = st.guestState.copy(community = st.guestState.community.copy(isSubmittingComment = true)))
        }
        viewModelScope.launch {
            try {
                val comment = guestRepo.createCommunityComment(postUlid, body)
                _uiState.update { st ->
                    val updatedComments =
                        if (st.guestState.community.activeCommentsPostUlid == postUlid) {
                            st.guestState.community.activeComments + comment
                        } else {
                            st.guestState.community.activeComments
                        }
                    val updatedPosts = st.guestState.community.posts.map { p ->
                        if (p.publicId == postUlid) {
                            p.copy(commentsCount = p.commentsCount + 1)
                        } else {
                            p
                        }
                    }
                    st.copy(
                        guestState = st.guestState.copy(
                            community = st.guestState.community.copy(
                                activeComments = updatedComments,
                                posts = updatedPosts,
                                isSubmittingComment = false,
                            ),
                        ),
                    )
                }
                onSuccess()
            } catch (ex: Exception) {
                _uiState.update { st ->
                    st.copy(guestState = st.guestState.copy(community = st.guestState.community.copy(isSubmittingComment = false)))
                }
                handleApiError(ex)
            }
        }
    }

    /**
     * The comment is removed from the open list by id, and the post's count drops by one without
     * going below zero. Example: a count of 0 stays 0.
     */
    fun deleteCommunityComment(postUlid: String, commentUlid: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.deleteCommunityComment(commentUlid)
                _uiState.update { st ->
                    val updatedComments =
                      st.guestState.community.activeComments.filterNot { it.publicId == commentUlid }
                    val updatedPosts = st.guestState.community.posts.map { p ->
                        if (p.publicId == postUlid) {
                            p.copy(commentsCount = (p.commentsCount - 1).coerceAtLeast(0))
                        } else {
                            p
                        }
                    }
                    st.copy(
                      guestState = st.guestState.copy(
                        community = st.guestState.community.copy(
                          activeComments = updatedComments,
                          posts = updatedPosts,
                        ),
                      ),
                    )
                }
                _uiState.update { it.copy(statusBanner = strings.commentDeletedMsg) }
            } catch (ex: Exception) {
                handleApiError(ex)
            }
        }
    }

    /**
     * The post is looked up before launching and may be null if it is not in the loaded feed. The
     * suspend overload receives it together with the id.
     */
    fun togglePostReaction(postUlid: String, reactionType: String) {
        val existing = _uiState.value.guestState.community.posts.find { it.publicId == postUlid }
        viewModelScope.launch {
            togglePostReaction(existing, reactionType, postUlid)
        }
    }

    /**
     * The report flag is cleared on both paths. onSuccess runs only after the server accepts the
     * report.
     */
    fun submitModerationReport(targetType: String, targetUlid: String, reasonCode: String, details: String?, onSuccess: () -> Unit) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingReport = true))) }
            try {
                guestRepo.submitModerationReport(targetType, targetUlid, reasonCode, details)
                _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingReport = false))) }
                _uiState.update { it.copy(statusBanner = strings.reportSubmittedMsg) }
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isSubmittingReport = false))) }
                handleApiError(e)
            }
        }
    }

    /**
     * The default filter is read from state at call time. Banners are on for this user-started
     * load.
     */
    fun loadConnections(status: String = _uiState.value.guestState.community.connectionFilter) {
        viewModelScope.launch {
            loadConnectionsInternal(status, showErrorBanner = true)
        }
    }

    /**
     * The filter is stored and also passed explicitly, so the load does not depend on when state
     * is read.
     */
    fun selectConnectionFilter(status: String) {
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(connectionFilter = status))) }
        loadConnections(status)
    }

    // Returns false when skipped or loaded; on failure returns the error handler's result.
    private suspend fun loadConnectionsInternal(status: String, showErrorBanner: Boolean): Boolean {
        // Without a usable session nothing is fetched and isLoadingConnections is left untouched.
        val session = _uiState.value.session
        if (session == null || session.token.isBlank() || session.isDeviceRevoked) {
            return false
        }
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingConnections = true))) }
        try {
            // The connection list is replaced as a whole; nothing is paged or merged.
            val data = guestRepo.loadConnections(status)
            _uiState.update {
                it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(connections = data.data, isLoadingConnections = false)))
            }
            return false
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingConnections = false))) }
            return handleApiError(e, showBannerIfNotRevoked = showErrorBanner)
        }
    }

    /**
     * The created connection goes to the front, and any entry with the same id is removed.
     */
    fun requestAlumniConnection(recipientAlumniUlid: String, note: String?) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                val created = guestRepo.requestConnectionByAlumniUlid(recipientAlumniUlid, note)
                _uiState.update { state ->
                    val community = state.guestState.community
                    val nextConnections = listOf(created) + community.connections.filterNot { it.publicId == created.publicId }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update { it.copy(statusBanner = strings.connectionRequestSentMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The matching connection is replaced by the server's version. The banner depends on whether
     * the request was accepted or declined.
     */
    fun respondToConnection(connectionUlid: String, accept: Boolean) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                val updated = guestRepo.respondToConnection(connectionUlid, accept)
                _uiState.update { state ->
                    val community = state.guestState.community
                    val nextConnections = community.connections.map { existing ->
                        if (existing.publicId == connectionUlid) updated else existing
                    }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update {
                    it.copy(statusBanner = if (accept) strings.connectionAcceptedMsg else strings.connectionDeclinedMsg)
                }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The connection is dropped locally after the server confirms the removal or cancellation.
     */
    fun removeConnection(connectionUlid: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.removeOrCancelConnection(connectionUlid)
                _uiState.update { state ->
                    val community = state.guestState.community
                    val nextConnections = community.connections.filterNot { it.publicId == connectionUlid }
                    state.copy(guestState = state.guestState.copy(community = community.copy(connections = nextConnections)))
                }
                _uiState.update { it.copy(statusBanner = strings.connectionRemovedMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * Same pattern as connections: the default comes from state at call time and banners are on.
     */
    fun loadPolls(status: String = _uiState.value.guestState.community.pollStatusFilter) {
        viewModelScope.launch {
            loadPollsInternal(status, showErrorBanner = true)
        }
    }

    /**
     * The filter is stored and then passed explicitly to the loader.
     */
    fun selectPollStatusFilter(status: String) {
        _uiState.update { state ->
            val community = state.guestState.community
            state.copy(guestState = state.guestState.copy(community = community.copy(pollStatusFilter = status)))
        }
        loadPolls(status)
    }

    private suspend fun loadPollsInternal(statusFilter: String, showErrorBanner: Boolean): Boolean {
        val session = _uiState.value.session
        // Without a usable session nothing is fetched and isLoadingPolls is left untouched.
        if (session == null || session.token.isBlank() || session.isDeviceRevoked) return false
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingPolls = true))) }
        return try {
            // The poll list is replaced whole with the server's data.
            val polls = guestRepo.loadPolls(statusFilter)
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingPolls = false, polls = polls.data))) }
            false
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(isLoadingPolls = false))) }
            handleApiError(e, showBannerIfNotRevoked = showErrorBanner)
        }
    }

    fun castPollVote(pollUlid: String, optionUlid: String) {
        val strings = currentStrings()
        val community = _uiState.value.guestState.community
        // A second vote for a poll already marked as voting is ignored.
        if (community.votingPollUlid == pollUlid) return
        // The key pairs poll and option, for example "P1:O2". A different option on the same poll
        // gets its own idempotency key.
        val voteKey = "$pollUlid:$optionUlid"
        // A retried vote for the same option reuses its pending key so the server sees it as one request.
        val idempotencyKey = community.pendingVoteKeys[voteKey] ?: "vote-${UUID.randomUUID()}"
        viewModelScope.launch {
            // The key is stored before the request, so a failure that keeps it lets the next tap
            // resend the same key.
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(votingPollUlid = pollUlid, pendingVoteKeys = it.guestState.community.pendingVoteKeys + (voteKey to idempotencyKey)))) }
            _uiState.update { it.copy(statusBanner = null) }
            try {
                val result = guestRepo.castPollVote(pollUlid, optionUlid, idempotencyKey)
                // The poll is replaced by the server's updated copy. The ballot receipt hash is
                // recorded per poll id, and the pending key is released.
                _uiState.update { state ->
                    val current = state.guestState.community
                    state.copy(guestState = state.guestState.copy(community = current.copy(
                        votingPollUlid = null,
                        polls = current.polls.map { if (it.publicId == result.poll.publicId) result.poll else it },
                        pendingVoteKeys = current.pendingVoteKeys - voteKey,
                        lastBallotReceipts = current.lastBallotReceipts + (result.poll.publicId to result.ballotReceiptHash),
                    )))
                }
                _uiState.update { it.copy(statusBanner = strings.voteRecordedMsg) }
            } catch (e: Exception) {
                // A 4xx answer is final for this key, so it is dropped; other failures keep it for a retry.
                val deterministicRejection = e is RenvovexApiException && e.statusCode in 400..499
                _uiState.update { state ->
                    val current = state.guestState.community
                    state.copy(guestState = state.guestState.copy(community = current.copy(
                        votingPollUlid = null,
                        pendingVoteKeys = if (deterministicRejection) current.pendingVoteKeys - voteKey else current.pendingVoteKeys,
                    )))
                }
                // Example: a 409 is in 400..499, so its key is dropped and polls reload silently
                // to show the current tally. A 500 or a network error keeps the key, and polls do
                // not reload.
                val revoked = handleApiError(e)
                if (!revoked && e is RenvovexApiException && e.statusCode == 409) loadPollsInternal(_uiState.value.guestState.community.pollStatusFilter, showErrorBanner = false)
            }
        }
    }

    /**
     * Records the volunteer's typed or picked event id without validating it.
     */
    fun updateEventUlidInput(value: String) { _uiState.update { it.copy(selectedEventUlidInput = value) } }

    /**
     * The host falls back to the login field. The event list is replaced whole, the current input
     * is kept, and a blank input gets the first event.
     */
    fun loadPublicEvents() {
        val host = _uiState.value.session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (host.isBlank()) return
        viewModelScope.launch {
            try {
                val events = api.getPublicEvents(host)
                // Keep the current selection; otherwise preselect the first listed event.
                val defaultUlid = _uiState.value.selectedEventUlidInput.ifBlank { events.firstOrNull()?.publicId ?: "" }
                _uiState.update {
                    it.copy(
                        availableEvents = events,
                        selectedEventUlidInput = defaultUlid
                    )
                }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    /**
     * The default argument reads the trimmed input at call time. A blank id posts a prompt instead
     * of launching.
     */
    fun downloadSnapshot(eventUlid: String = _uiState.value.selectedEventUlidInput.trim()) {
        val strings = currentStrings()
        if (eventUlid.isBlank()) {
            _uiState.update { it.copy(statusBanner = strings.selectEventUlidFirst) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isBusySnapshot = true, statusBanner = null) }
            try {
                val meta = repo.downloadAndStoreSnapshot(eventUlid)
                // In Bangla the Bangla title is used unless it is blank, in which case the English
                // title is used.
                val eventName = if (strings.isBn) meta.eventTitleBn.ifBlank { meta.eventTitleEn } else meta.eventTitleEn
                // The session is reloaded from the keystore after both success and failure, so
                // state picks up whatever the repository stored there during the download.
                _uiState.update {
                    it.copy(
                        isBusySnapshot = false,
                        session = keystore.loadSession(),
                        selectedEventUlidInput = meta.eventUlid,
                        statusBanner = "${strings.snapshotDownloadedPrefix} ($eventName)"
                    )
                }
                // Search results and the walkie identity are refreshed after the snapshot is
                // stored.
                refreshSearch()
                syncWalkieIdentity()
            } catch (e: Exception) {
                _uiState.update { it.copy(isBusySnapshot = false, session = keystore.loadSession()) }
                handleApiError(e, strings.snapshotDownloadFailedMsg)
            }
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncingNow = true, statusBanner = null) }
            // The repository returns a summary instead of throwing.
            val summary = repo.syncPendingOperationsNow()
            // A revoked device clears gallery media and resets to guest mode.
            if (summary.deviceRevoked) {
                galleryMediaLoader.clearAll()
                applyRevocationResetIfNeeded(true, summary.errorMessage)
            }
            // The summary's error text wins over the counts banner. Example: with no error, synced
            // 3, conflicts 1 and rejected 0 read "Synced 3, conflicts 1, rejected 0".
            _uiState.update {
                it.copy(
                    isSyncingNow = false,
                    lastSyncSummary = summary,
                    session = keystore.loadSession(),
                    statusBanner = summary.errorMessage
                        ?: "Synced ${summary.syncedCount}, conflicts ${summary.conflictCount}, rejected ${summary.rejectedCount}"
                )
            }
        }
    }

    /**
     * The banner depends only on whether the repository reports clearing more than zero snapshots.
     */
    fun clearExpiredCache() {
        val strings = currentStrings()
        viewModelScope.launch {
            val cleared = repo.clearExpiredSnapshotCache()
            _uiState.update {
                it.copy(
                    statusBanner = if (cleared > 0) {
                        strings.expiredCacheClearedMsg
                    } else {
                        strings.activeSnapshotNotExpiredMsg
                    }
                )
            }
        }
    }

    /**
     * Runs the same purge as init. If it removes the cached snapshot, snapshotMeta emits null and
     * the init collector marks a connected volunteer STALE.
     */
    fun purgeExpiredOnResume() {
        viewModelScope.launch {
            repo.purgeExpiredSnapshotsOnStartup()
        }
    }

    fun verifyScannedQr(rawPayload: String, forceOverride: Boolean = false) {
        val trimmed = rawPayload.trim()
        if (trimmed.isEmpty()) return
        // Skip a repeated scan of the same payload unless an override is forced.
        if (!forceOverride && trimmed == _uiState.value.lastQrRawInput && _uiState.value.lastQrOutcome != null) return
        val session = _uiState.value.session
        // Without a session, check-ins are recorded against "GATE-01".
        val counter = session?.counterCode ?: "GATE-01"

        viewModelScope.launch {
            // The outcome and the raw input are stored together, which is what the repeat-scan
            // check compares against. Search then refreshes so the attendee's new status shows.
            val outcome = repo.verifyQrAndCheckIn(
                qrPayload = trimmed,
                counterCode = counter,
                forceOverride = forceOverride
            )
            _uiState.update { it.copy(lastQrOutcome = outcome, lastQrRawInput = trimmed) }
            refreshSearch()
        }
    }

    /**
     * Clearing both fields lets the same QR code be scanned again without forcing an override.
     */
    fun clearLastQrResult() {
        _uiState.update { it.copy(lastQrOutcome = null, lastQrRawInput = "") }
    }

    /**
     * The query is stored before the refresh, because refreshSearch reads it from state.
     */
    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        refreshSearch()
    }

    /**
     * With no cached snapshot there is no search, and the old results stay. A snapshot error
     * empties the results and shows its message in the current locale.
     */
    fun refreshSearch() {
        val eventUlid = snapshotMeta.value?.eventUlid ?: return
        val q = _uiState.value.searchQuery

        viewModelScope.launch {
            try {
                val results = repo.searchAttendeesOffline(eventUlid, q)
                _uiState.update { it.copy(searchResults = results) }
            } catch (ex: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        searchResults = emptyList(),
                        statusBanner = if (it.locale == AppLocale.BN) ex.messageBn else ex.messageEn
                    )
                }
            }
        }
    }

    /**
     * The counter code is captured before launching. Search refreshes before the queued banner,
     * which appends the attendee's name to the prefix.
     */
    fun manualCheckIn(attendee: OfflineAttendeeEntity) {
        val strings = currentStrings()
        val session = _uiState.value.session
        val counter = session?.counterCode ?: "GATE-01"

        viewModelScope.launch {
            try {
                repo.manualCheckIn(attendee = attendee, counterCode = counter)
                refreshSearch()
                _uiState.update { it.copy(statusBanner = strings.manualCheckInQueuedPrefix + " " + attendee.fullName) }
            } catch (ex: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        statusBanner = if (it.locale == AppLocale.BN) ex.messageBn else ex.messageEn
                    )
                }
            } catch (ex: Exception) {
                handleApiError(ex)
            }
        }
    }

    /**
     * The per-item distribution counts for the attendee are loaded first. The attendee, the counts
     * and a cleared last outcome are then set in one update.
     */
    fun selectAttendeeForDistribution(attendee: OfflineAttendeeEntity) {
        viewModelScope.launch {
            val counts = repo.getDistributedItemCodesForAttendee(attendee.eventUlid, attendee.attendeeUid)
            _uiState.update {
                it.copy(selectedDistAttendee = attendee, selectedDistAttendeeCounts = counts, lastDistributionOutcome = null)
            }
        }
    }

    /**
     * A found attendee goes through selectAttendeeForDistribution, which launches its own load. An
     * error clears the selection and its counts.
     */
    fun lookupAttendeeForDistributionByQrOrQuery(input: String) {
        viewModelScope.launch {
            when (val res = repo.lookupAttendeeForDistribution(input)) {
                is DistributionLookupOutcome.Found -> selectAttendeeForDistribution(res.attendee)
                is DistributionLookupOutcome.Error ->
                    _uiState.update {
                        it.copy(
                            selectedDistAttendee = null,
                            selectedDistAttendeeCounts = emptyMap(),
                            statusBanner = if (it.locale == AppLocale.BN) res.messageBn else res.messageEn
                        )
                    }
            }
        }
    }

    /**
     * Nothing happens without a selected attendee. Without a session the counter is "COUNTER-01".
     * After recording, the counts are read back from the repository rather than adjusted locally.
     */
    fun distributeItem(item: DistributionItemEntity) {
        val attendee = _uiState.value.selectedDistAttendee ?: return
        val counter = _uiState.value.session?.counterCode ?: "COUNTER-01"
        viewModelScope.launch {
            try {
                val outcome = repo.recordDistribution(attendee, item, counter)
                val remaining = repo.getDistributedItemCodesForAttendee(attendee.eventUlid, attendee.attendeeUid)
                _uiState.update { it.copy(selectedDistAttendeeCounts = remaining, lastDistributionOutcome = outcome) }
            } catch (e: SnapshotUnavailableOrExpiredException) {
                _uiState.update { it.copy(statusBanner = if (it.locale == AppLocale.BN) e.messageBn else e.messageEn) }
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
        val strings = currentStrings()
        val meta = snapshotMeta.value
        // The cached snapshot's event wins, and the typed event input is the fallback.
        val eventUlid = meta?.eventUlid
            ?: _uiState.value.selectedEventUlidInput.trim()
        // A tier is required, while the batch may be null.
        if (eventUlid.isBlank() || tier == null) {
            _uiState.update { it.copy(statusBanner = strings.downloadSnapshotSelectTierMsg) }
            return
        }
        // Without a session "SPOT-01" is passed as the counter code.
        val counter = _uiState.value.session?.counterCode ?: "SPOT-01"
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingSpot = true, statusBanner = null) }
            try {
                val outcome = repo.submitSpotRegistration(
                    eventUlid = eventUlid,
                    fullName = fullName,
                    rawPhone = rawPhone,
                    batch = batch,
                    tier = tier,
                    tShirtSize = tShirtSize,
                    foodPreference = foodPreference,
                    collectCashNow = collectCashNow,
                    checkInImmediately = checkInImmediately,
                    counterCode = counter,
                )
                // The outcome stays in state until clearSpotOutcome removes it.
                _uiState.update { it.copy(isSubmittingSpot = false, lastSpotOutcome = outcome) }
                // Refresh search results so the new attendee shows up.
                refreshSearch()
            } catch (e: SnapshotUnavailableOrExpiredException) {
                _uiState.update {
                    it.copy(
                        isSubmittingSpot = false,
                        statusBanner = if (it.locale == AppLocale.BN) e.messageBn else e.messageEn,
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(session = keystore.loadSession(), isSubmittingSpot = false) }
                handleApiError(e, strings.spotRegFailedMsg)
            }
        }
    }

    /**
     * Clears the spot outcome so the next registration starts from a blank result.
     */
    fun clearSpotOutcome() {
        _uiState.update { it.copy(lastSpotOutcome = null) }
    }

    /** Select the walkie-talkie channel. */
    fun selectWalkieChannel(channel: WalkieTalkieChannel) {
        // The channel is selected before the restart, because startWalkieService passes
        // walkieState.value.activeChannel.id to the service.
        WalkieTalkieEngine.selectChannel(channel)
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
        if (session.isDeviceRevoked) return false
        val meta = snapshotMeta.value
        // The snapshot's tenant and event ids win, with the session tenant and the typed event
        // input as fallbacks.
        val tenantUlid = meta?.tenantUlid ?: session.tenantUlid
        val eventUlid = meta?.eventUlid ?: _uiState.value.selectedEventUlidInput.trim()
        if (tenantUlid.isBlank() || eventUlid.isBlank()) {
            val strings = currentStrings()
            _uiState.update { it.copy(statusBanner = strings.walkieEventRequiredMsg) }
            return false
        }
        // A blank user id falls back to the device uid, and a blank name falls back to
        // "Volunteer". The engine identity is updated before the service starts.
        val senderUlid = session.userPublicId.ifBlank { keystore.getOrCreateDeviceUid() }
        val senderName = session.userFullName.ifBlank { "Volunteer" }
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
        // Stops the foreground service; the selected channel is left as it is.
        WalkieTalkieForegroundService.stop(app)
    }

    fun beginWalkieTransmit() {
        // The service is started on demand. If it cannot start, no transmission begins.
        if (!walkieState.value.isServiceRunning && !startWalkieService()) return
        WalkieTalkieEngine.startTransmitting()
    }

    fun endWalkieTransmit() {
        // Stops an ongoing transmission through the engine.
        WalkieTalkieEngine.stopTransmitting()
    }

    fun dismissBanner() {
        // Clears the banner on the user's request.
        _uiState.update { it.copy(statusBanner = null) }
    }

    // Drops back to guest mode and clears event data, keeping only the push opt-in preference.
    private fun applyRevocationResetIfNeeded(revoked: Boolean, reason: String?) {
        // The session is not changed here. handleApiError puts the reloaded session into state
        // before this call, and syncNow does so right after it.
        if (!revoked) return
        _uiState.update {
            it.copy(
                activeMode = AppMode.GUEST,
                guestState = GuestUiState(pushAlertsEnabled = keystore.isPushOptedIn()),
                availableEvents = emptyList(),
                selectedEventUlidInput = "",
                searchQuery = "",
                searchResults = emptyList(),
                selectedDistAttendee = null,
                selectedDistAttendeeCounts = emptyMap(),
                statusBanner = reason,
            )
        }
    }

    /** Pushes the current tenant, event and user to the walkie-talkie engine when both ids are known. */
    internal fun syncWalkieIdentity() {
        // Unlike startWalkieService, there is no fallback sender id or name: the session's user id
        // and full name are passed as they are.
        val session = _uiState.value.session
        if (session == null || session.isDeviceRevoked) return
        val meta = snapshotMeta.value
        val tenant = meta?.tenantUlid ?: session.tenantUlid
        val event = meta?.eventUlid ?: _uiState.value.selectedEventUlidInput.trim()
        if (tenant.isNotBlank() && event.isNotBlank()) {
            WalkieTalkieEngine.updateIdentity(tenant, event, session.userPublicId, session.userFullName)
        }
    }

    /**
     * Kept in the companion object so callers can test an error without an instance. Null and any
     * exception other than RenvovexApiException return false.
     */
    companion object {
        fun isDeviceRevokedError(ex: Throwable?): Boolean =
            ex is RenvovexApiException && ex.isDeviceRevoked
    }
}
