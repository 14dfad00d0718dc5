package com.renvovex.app.ui

/**
 * Where volunteer mode stands with its offline snapshot; STALE once the cached snapshot is gone.
 */
enum class SyncState { CONNECTED, STALE, UNRECOVERABLE, WRONG_TENANT, UPDATE_REQUIRED }
