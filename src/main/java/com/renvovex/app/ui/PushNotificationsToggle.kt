/*
 * Turns push alerts on or off through pushHelper and shows the result in
 * guestState.pushAlertsEnabled and the status banner. When enabling fails, handleApiError gets the
 * registration-failure message and the flag is left unchanged.
 */
package com.renvovex.app.ui

import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.applyPushNotificationsEnabled(enabled: Boolean, strings: AppStrings) {
    if (enabled) {
        pushHelper.registerNow(_uiState.value.locale.code).fold(
            onSuccess = { _ ->
                _uiState.update {
                    it.copy(
                        guestState = it.guestState.copy(pushAlertsEnabled = true),
                        statusBanner = strings.pushAlertsActive,
                    )
                }
            },
            onFailure = { error ->
                handleApiError(error, strings.pushRegisterFailedMsg)
            },
        )
    } else {
        val result = pushHelper.unregisterNow()
        // If handleApiError returns true, the flag and banner stay as they were. Otherwise alerts
        // are marked off, even after a failed unregister.
        if (result.isFailure && handleApiError(result.exceptionOrNull()!!, showBannerIfNotRevoked = false)) return
        _uiState.update {
            it.copy(
                guestState = it.guestState.copy(pushAlertsEnabled = false),
                statusBanner = strings.pushAlertsOff,
            )
        }
    }
}
