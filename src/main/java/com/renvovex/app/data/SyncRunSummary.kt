/*
 * Summarizes one sync run's counts, with optional revocation and error details.
 */
package com.renvovex.app.data

data class SyncRunSummary(
    val syncedCount: Int,
    val conflictCount: Int,
    val rejectedCount: Int,
    val deviceRevoked: Boolean = false,
    val errorMessage: String? = null,
)
