/*
 * Stores one revoked token hash per row, keyed by the hash alone, with an index on eventUlid for
 * per-event lookups and deletes.
 */
package com.renvovex.app.core

import androidx.room.Index

@androidx.room.Entity(
    tableName = "revoked_token_hashes",
    primaryKeys = ["tokenHash"],
    indices = [Index("eventUlid")],
)
data class RevokedTokenHashEntity(
    val tokenHash: String,
    val eventUlid: String,
)
