package com.renvovex.app.core

import kotlinx.coroutines.flow.Flow

interface EventSnapshotMetaDao {
    suspend fun upsert(meta: EventSnapshotMetaEntity)

    /**
     * Returns null when no snapshot metadata is stored; observeLatest emits null likewise.
     */
    suspend fun getLatest(): EventSnapshotMetaEntity?

    fun observeLatest(): Flow<EventSnapshotMetaEntity?>

    suspend fun getByEvent(eventUlid: String): EventSnapshotMetaEntity?

    suspend fun deleteByEvent(eventUlid: String)

    suspend fun deleteAll()

    suspend fun getExpired(nowEpochMs: Long): List<EventSnapshotMetaEntity>
}
