package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.AuthDataDto
import com.renvovex.app.data.GalleryMediaLoader
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.PublicInstitutionPayload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Session changes are written to the keystore before they reach the UI state.
 */
class AppViewModel(
    application: Application,
    private val keystore: DeviceKeystoreProvider,
    private val repo: OfflineOperationsRepository,
    private val galleryMediaLoader: GalleryMediaLoader,
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(AppRootUiState())

    private suspend fun completeAuthSuccess(
        host: String,
        institution: PublicInstitutionPayload?,
        auth: AuthDataDto,
    ) {
        val membership = auth.currentMembership
        val unlocksVolunteer = membership?.unlocksVolunteerMode == true
        // The membership's tenant wins over the institution's; with neither, the tenant is stored
        // as an empty string.
        val newTenantUlid = membership?.tenantUlid ?: institution?.tenantUlid ?: ""
        // Read before saveSession below overwrites it, so the check compares against the last
        // signed-in user.
        val previousSession = keystore.loadSession()
        // Local data belongs to the previous user; wipe it unless the same user signs in again on the same tenant.
        if (previousSession == null ||
            previousSession.isDeviceRevoked ||
            previousSession.tenantUlid != newTenantUlid ||
            previousSession.userPublicId != auth.user.publicId
        ) {
            // The wipe runs before the new session is saved, so nothing from the previous user
            // sits alongside it.
            repo.wipeAllLocalUserData()
            galleryMediaLoader.clearAll()
        }
        // Without an institution, both names are empty and the QR key version defaults to 1.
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
        // The password and OTP are cleared from state once the session is stored, and guest state
        // is rebuilt from scratch.
        _uiState.update {
            it.copy(
                session = session,
                mode = if (unlocksVolunteer) AppMode.VOLUNTEER else AppMode.GUEST,
                loginState = it.loginState.copy(
                    password = "",
                    otpCode = "",
                    loading = false,
                    institution = institution,
                ),
                guest = GuestUiState(pushOptedIn = keystore.isPushOptedIn()),
            )
        }
        syncWalkieIdentity()
        viewModelScope.launch {
            refreshGuestPassesAndPaymentsInternal()
        }
        refreshAllGuestData()
    }

    /**
     * Guest mode can always be selected; volunteer mode only passes the check below.
     */
    fun switchMode(mode: AppMode) {
        val currentSession = _uiState.value.session
        // Volunteer mode requires a valid session whose membership unlocks it.
        if (mode == AppMode.VOLUNTEER &&
            (currentSession == null || currentSession.isDeviceRevoked || !currentSession.unlocksVolunteerMode)
        ) {
            return
        }
        _uiState.update { it.copy(mode = mode) }
    }

    fun updateCounterCode(counterCode: String) {
        // Does nothing with no session or on a revoked device.
        val current = _uiState.value.session ?: return
        if (current.isDeviceRevoked) return
        // A blank counter code falls back to the default gate.
        val updated = current.copy(counterCode = counterCode.trim().ifEmpty { "GATE-01" })
        keystore.saveSession(updated)
        _uiState.update { it.copy(session = updated) }
    }

    fun signOut() {
        viewModelScope.launch {
            repo.signOutWipe()
            _uiState.update {
                // Only the locale and last tenant host survive sign-out; this runs only after the
                // wipe has finished.
                AppRootUiState(
                    it.locale,
                    null,
                    AppMode.GUEST,
                    LoginUiState(keystore.getLastTenantHost()),
                )
            }
        }
    }

    fun refreshAllGuestData() {
        viewModelScope.launch {
            // The home refresh reports revocation itself, so the chain can stop before reading
            // session state.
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

    fun refreshGuestHomeData() {
        viewModelScope.launch {
            refreshGuestHomeDataInternal()
        }
    }
}
