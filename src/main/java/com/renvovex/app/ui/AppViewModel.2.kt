package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.data.GalleryMediaLoader
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.PushRegistrationHelper
import com.renvovex.app.data.RenvovexApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val keystore = DeviceKeystoreProvider(application)
    private val api = RenvovexApiClient()
    private val repo = OfflineOperationsRepository(application.applicationContext, api, keystore)
    private val galleryMediaLoader = GalleryMediaLoader(application.applicationContext, api, keystore)
    private val pushHelper = PushRegistrationHelper(application.applicationContext, api, keystore)

    private val _uiState = MutableStateFlow(
        AppRootUiState(
            locale = AppLocale.fromCode(keystore.getLocaleCode())
        )
    )

    // Returns true when the error meant this device was revoked and the revocation reset was applied.
    private suspend fun handleApiError(
        e: Throwable,
        fallback: String? = null,
        showBannerIfNotRevoked: Boolean = true
    ): Boolean {
        // A revoked device is reset before anything else: queued operations, then cached gallery
        // media, then the session is reread from the keystore. That way the UI state matches
        // whatever the repository stored before the revocation reset runs.
        if (isDeviceRevokedError(e)) {
            repo.handleDeviceRevoked()
            galleryMediaLoader.clearAll()
            val refreshedSession = keystore.loadSession()
            _uiState.update { it.copy(session = refreshedSession) }
            applyRevocationResetIfNeeded(true, e.message)
            // Returning true tells callers the error was handled, so they should not also show a
            // banner.
            return true
        }
        if (showBannerIfNotRevoked) {
            // The error's own message comes first, then the fallback. If both are null or blank,
            // no banner is set.
            val message = e.message ?: fallback
            if (!message.isNullOrBlank()) {
                _uiState.update { it.copy(banner = message) }
            }
        }
        return false
    }

    fun toggleLocale() {
        val next = _uiState.value.locale.toggle()
        keystore.setLocaleCode(next.code)
        _uiState.update { it.copy(locale = next) }
        val session = _uiState.value.session
        // Push registration is redone with the new locale code only for a live, unrevoked session
        // with alerts on. Failures there stay silent unless they mean revocation.
        if (session != null && !session.isDeviceRevoked() && _uiState.value.guestState.pushAlertsEnabled) {
            viewModelScope.launch {
                pushHelper.registerIfEnabled(next.code).onFailure { error ->
                    handleApiError(error, showBannerIfNotRevoked = false)
                }
            }
        }
    }

    fun setAuthModeRegister(registerMode: Boolean) {
        // Each login field edit clears the error shown; the consent toggle does not.
        _uiState.update { it.copy(loginState = it.loginState.copy(registerMode = registerMode, error = null)) }
    }

    fun updateTenantHost(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(tenantHost = value, error = null)) }
    }

    fun updateIdentifier(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(identifier = value, error = null)) }
    }

    fun updateRegisterFullName(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(fullName = value, error = null)) }
    }

    fun updateRegisterPhone(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(phone = value, error = null)) }
    }

    fun updateRegisterEmail(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(email = value, error = null)) }
    }

    fun updatePassword(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(password = value, error = null)) }
    }

    fun updateConfirmPassword(value: String) {
        _uiState.update { it.copy(loginState = it.loginState.copy(confirmPassword = value, error = null)) }
    }

    fun updateDirectoryConsent(enabled: Boolean) {
        _uiState.update { it.copy(loginState = it.loginState.copy(directoryConsent = enabled)) }
    }

    fun verifyHostConnection() {
        val host = _uiState.value.loginState.tenantHost.trim()
        if (host.isEmpty()) return
        // Strings are captured before launching, so the fallback error uses the locale active when
        // the check started.
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(loginState = it.loginState.copy(isConnecting = true, error = null)) }
            try {
                val institution = api.getPublicInstitution(host)
                // The host is remembered only after a successful institution lookup.
                keystore.setLastTenantHost(host)
                _uiState.update {
                    it.copy(
                        loginState = it.loginState.copy(
                            isConnecting = false,
                            publicInstitution = institution
                        )
                    )
                }
            } catch (error: Exception) {
                // A failed check clears any earlier institution, so a stale result from another
                // host is never shown.
                _uiState.update {
                    it.copy(
                        loginState = it.loginState.copy(
                            isConnecting = false,
                            publicInstitution = null,
                            error = error.message ?: strings.unableToConnectHost
                        )
                    )
                }
            }
        }
    }

}
