/*
 * Serializable body pairing an optional device_id with a list of operations.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * operations has no default, so decoding fails without that key.
 */
@Serializable
data class SyncOperationsRequestDto(
    @SerialName("device_id") val deviceId: String? = null,
    val operations: List<OfflineOperationInputDto>,
)
