package com.renvovex.app.core

import kotlinx.coroutines.flow.Flow

interface RegistrationTierDao {

    /**
     * Flow counterpart of getActiveForEvent, for callers that collect rather than read once.
     */
    fun observeActiveForEvent(eventUlid: String): Flow<List<RegistrationTierEntity>>

    suspend fun getActiveForEvent(eventUlid: String): List<RegistrationTierEntity>

    suspend fun insertAll(items: List<RegistrationTierEntity>)

    suspend fun deleteByEvent(eventUlid: String)

    suspend fun deleteAll()
}
