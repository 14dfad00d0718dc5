/*
 * Reads, writes and clears the stored revoked token hashes, grouped by the event each one belongs
 * to.
 */
package com.renvovex.app.core

@androidx.room.Dao
interface RevokedTokenHashDao {
    @androidx.room.Query("SELECT tokenHash FROM revoked_token_hashes WHERE eventUlid = :eventUlid")
    suspend fun getHashesForEvent(eventUlid: String): List<String>

    /**
     * A hash that is already stored is replaced, so its event becomes the one in the new row,
     * because the hash alone is the key.
     */
    @androidx.room.Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RevokedTokenHashEntity>)

    @androidx.room.Query("DELETE FROM revoked_token_hashes WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @androidx.room.Query("DELETE FROM revoked_token_hashes")
    suspend fun deleteAll()
}
