/*
 * Registers push with the current locale code after sign-in and passes any failure to
 * handleApiError without the banner.
 */
package com.renvovex.app.ui

internal suspend fun AppViewModel.registerPushAfterAuth() {
    val pushResult = pushHelper.registerIfEnabled(_uiState.value.locale.code)
    if (pushResult.isFailure) {
        handleApiError(pushResult.exceptionOrNull()!!, showBannerIfNotRevoked = false)
    }
}
