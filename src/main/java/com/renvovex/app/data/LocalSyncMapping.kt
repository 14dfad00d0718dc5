/*
 * Groups a local status string with nullable conflictUlid and errorMessage values.
 */
package com.renvovex.app.data

data class LocalSyncMapping(
    val localStatus: String,
    val conflictUlid: String?,
    val errorMessage: String?
)
