package com.renvovex.app.core

/**
 * Thrown when the Keystore-backed secure storage cannot be opened.
 */
internal class KeystoreCorruptionException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
