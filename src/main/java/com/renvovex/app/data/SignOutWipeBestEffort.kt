package com.renvovex.app.data

/**
 * Удаление push-токена и logout на сервере при выходе; ошибки игнорируются.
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
