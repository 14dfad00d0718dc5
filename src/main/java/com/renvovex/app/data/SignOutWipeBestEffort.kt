package com.renvovex.app.data

/**
 * Deletes the push token and logs out on the server at sign-out; errors are ignored.
 */
internal suspend fun OfflineOperationsRepository.signOutWipeBestEffort(
    tenantHost: String,
    token: String,
    deviceUid: String,
) {
    val fastApi = apiClient.forBestEffortSignOut()
    // Separate runCatching blocks mean a failed push-token delete still lets logout run.
    runCatching { fastApi.deletePushToken(tenantHost, token, deviceUid) }
    runCatching { fastApi.logout(tenantHost, token) }
}
