/*
 * Carries the counts returned for a batch of sync operations, read from snake_case JSON fields,
 * plus the per-operation outcomes.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because results defaults to an empty list, a response without that field still decodes.
 */
@Serializable
data class SyncOperationsResultDto(
    @SerialName("processed_count")
    val processedCount: Int,
    @SerialName("applied_count")
    val appliedCount: Int,
    @SerialName("duplicate_count")
    val duplicateCount: Int,
    @SerialName("conflict_count")
    val conflictCount: Int,
    @SerialName("rejected_count")
    val rejectedCount: Int,
    val results: List<SyncOperationOutcomeDto> = emptyList(),
)
