package com.renvovex.app.data

/**
 * No usable offline snapshot: none was downloaded, or it has expired ([isExpired]). Carries the
 * message in English and Bengali.
 */
class SnapshotUnavailableOrExpiredException(
    val isExpired: Boolean,
    val messageEn: String,
    val messageBn: String,
) : Exception(messageEn)
