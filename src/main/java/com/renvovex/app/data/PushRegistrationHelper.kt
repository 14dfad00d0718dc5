package com.renvovex.app.data

import com.renvovex.app.core.DeviceKeystoreProvider

/**
 * Registers and unregisters this device's push token with the tenant backend.
 * The token comes from [tokenProvider], by default [ReflectiveFcmPushTokenProvider].
 */
class PushRegistrationHelper(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val apiClient: RenvovexApiClient,
    private val tokenProvider: PushTokenProvider = ReflectiveFcmPushTokenProvider(),
) {
    /** Registers the push token only when the user has opted in; otherwise succeeds with null. */
    suspend fun registerIfEnabled(locale: String): Result<PushTokenStatusDto?> {
        if (!keystoreProvider.isPushOptedIn()) {
            return Result.success(null)
        }
        return registerNow(locale)
    }

    /** Fetches a push token and registers it for the current session, then records opt-in. */
    suspend fun registerNow(locale: String): Result<PushTokenStatusDto> =
        runCatching {
            val session = keystoreProvider.loadSession()
                ?: error("Not authenticated.")
            // A blank token or a revoked device fails the Result before any push token is fetched.
            check(session.token.isNotBlank() && !session.isDeviceRevoked) {
                "Active session required."
            }
            val deviceUid = keystoreProvider.getOrCreateDeviceUid()
            val fetched = tokenProvider.fetchToken(deviceUid, session.tenantUlid)
            // Any locale other than "en", such as "fr", is sent as "bn".
            val platformLocale = if (locale == "en") "en" else "bn"
            val result = apiClient.registerPushToken(
                tenantHost = session.tenantHost,
                token = session.token,
                request = PushTokenRequestDto(
                    deviceUid = deviceUid,
                    fcmToken = fetched.token,
                    platform = "android",
                    locale = platformLocale,
                ),
            )
            // Opt-in and the last token are saved only after the server call returns; if it
            // throws, both stay unchanged.
            keystoreProvider.setPushOptedIn(true)
            keystoreProvider.setLastRegisteredPushToken(fetched.token)
            result
        }

    /** Clears local opt-in state and, with an active session, deletes the token on the server. */
    suspend fun unregisterNow(): Result<Unit> =
        runCatching {
            val session = keystoreProvider.loadSession()
            val deviceUid = keystoreProvider.getOrCreateDeviceUid()
            // Local state is cleared before the server delete, so opt-in ends even with no session
            // or a failed delete.
            keystoreProvider.setPushOptedIn(false)
            keystoreProvider.setLastRegisteredPushToken(null)
            if (session != null && session.token.isNotBlank() && !session.isDeviceRevoked) {
                apiClient.deletePushToken(
                    tenantHost = session.tenantHost,
                    token = session.token,
                    deviceUid = deviceUid,
                )
            }
        }
}
