package com.renvovex.app.data

/** Supplies the push token used for device registration. */
interface PushTokenProvider {
    /**
     * Any exception thrown here becomes a failed Result in registerNow.
     */
    suspend fun fetchToken(deviceUid: String, tenantUlid: String): PushTokenFetchResult
}
