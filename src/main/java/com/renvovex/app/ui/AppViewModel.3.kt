package com.renvovex.app.ui

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.data.LoginRequestDto
import com.renvovex.app.data.RegisterRequestDto
import com.renvovex.app.data.RenvovexApiClient
import com.renvovex.app.data.RenvovexApiException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(
    application: Application,
    private val keystore: DeviceKeystoreProvider,
    private val api: RenvovexApiClient,
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(AppRootUiState())

    companion object {
        // This is true only for a RenvovexApiException flagged as device-revoked. Every other
        // throwable returns false.
        fun isDeviceRevokedError(ex: Throwable): Boolean =
            ex is RenvovexApiException && ex.isDeviceRevoked
    }

    fun signIn() {
        val s = currentStrings()
        // The state is read once, before the coroutine starts, so edits made while the request is
        // running do not change this attempt.
        val state = _uiState.value.loginState
        val host = state.tenantHost.trim()
        val identifier = state.identifier.trim()
        val password = state.password
        Log.i("RenvovexAuth", "signIn triggered: host=$host, identifier=$identifier")
        // The password is not trimmed, so a password made only of spaces passes this check and is
        // sent unchanged.
        if (host.isEmpty() || identifier.isEmpty() || password.isEmpty()) {
            Log.w("RenvovexAuth", "signIn rejected: empty fields")
            _uiState.update {
                it.copy(loginState = it.loginState.copy(error = s.hostPhonePasswordRequired))
            }
            return
        }
        // An identifier containing "@" is sent as typed. Anything else is tried as a Bangladeshi
        // phone number, and the raw text is sent if normalization returns null.
        val normalizedIdentifier = if (identifier.contains("@")) {
            identifier
        } else {
            BdPhoneNormalizer.tryNormalize(identifier) ?: identifier
        }
        Log.i("RenvovexAuth", "signIn proceeding with normalizedIdentifier: $normalizedIdentifier")

        viewModelScope.launch {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(isLoading = true, error = null))
            }
            // The institution lookup is best effort; a failure leaves it null.
            var publicEntry = state.verifiedInstitution
            // A verified institution already in the state skips the network lookup.
            if (publicEntry == null) {
                try {
                    publicEntry = api.getPublicInstitution(host)
                } catch (e: Throwable) {
                    publicEntry = null
                }
            }
            try {
                val data = api.login(
                    host,
                    LoginRequestDto(
                        identifier = normalizedIdentifier,
                        password = password,
                        deviceName = Build.MODEL ?: "Android",
                        deviceUid = keystore.getOrCreateDeviceUid(),
                        installationId = "android",
                    ),
                )
                Log.i("RenvovexAuth", "signIn API success: token received for user ${data.user.fullName}")
                completeAuthSuccess(host, publicEntry, data)
            } catch (ex: Exception) {
                Log.e("RenvovexAuth", "signIn API error: ${ex.message}", ex)
                _uiState.update {
                    // The server's message takes precedence. The localized fallback is used only
                    // when the exception has no message.
                    it.copy(loginState = it.loginState.copy(isLoading = false, error = ex.message ?: s.loginFailedMsg))
                }
            }
        }
    }

    fun signUp() {
        val state = _uiState.value.loginState
        val s = currentStrings()
        val host = state.tenantHost.trim()
        val name = state.fullName.trim()
        val normalized = BdPhoneNormalizer.tryNormalize(state.phone)
        // A blank email is sent as null rather than as an empty string.
        val email = state.email.trim().takeIf { it.isNotBlank() }
        val password = state.password
        val confirm = state.confirmPassword

        var error: String? = null
        // The rules are checked in order and only the first failure is shown. For example, an
        // empty name with a 5-character password reports only hostFullNameRequired.
        when {
            host.isEmpty() || name.isEmpty() -> error = s.hostFullNameRequired
            normalized == null -> error = s.invalidBdPhoneError
            password.length < 8 -> error = s.passwordLengthError
            password != confirm -> error = s.passwordMismatchError
        }

        if (error != null) {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(error = error))
            }
            return
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(loginState = it.loginState.copy(isLoading = true, error = null))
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
                // normalized is non-null here, because the validation above returns before
                // launching whenever it is null.
                val data = api.register(
                    host,
                    RegisterRequestDto(
                        fullName = name,
                        phone = normalized!!,
                        email = email,
                        password = password,
                        passwordConfirmation = confirm,
                        preferredLocale = _uiState.value.locale.code,
                        privacyConsentScopes = if (state.directoryConsent) listOf("directory") else emptyList(),
                        deviceName = Build.MODEL ?: "Android",
                        deviceUid = keystore.getOrCreateDeviceUid(),
                        installationId = "android",
                    ),
                )
                completeAuthSuccess(host, publicEntry, data)
            } catch (ex: Exception) {
                _uiState.update {
                    it.copy(loginState = it.loginState.copy(isLoading = false, error = ex.message ?: s.signupFailedMsg))
                }
            }
        }
    }

}
