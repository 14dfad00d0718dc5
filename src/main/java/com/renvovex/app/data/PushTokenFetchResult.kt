package com.renvovex.app.data

/** Result of fetching a push token for device registration. */
data class PushTokenFetchResult(
    val token: String,
    val fcmRegistered: Boolean,
)
