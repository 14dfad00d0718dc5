package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer to marking all notifications read: how many were still unread.
 */
@Serializable
data class NotificationsReadResultDto(
    @SerialName("updated_count") val updatedCount: Int = 0,
)
