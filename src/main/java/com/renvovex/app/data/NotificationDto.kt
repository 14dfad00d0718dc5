package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One in-app notification of the signed-in user. read_at stays null until it is marked read.
 */
@Serializable
data class NotificationDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("body_bn") val bodyBn: String? = null,
    @SerialName("body_en") val bodyEn: String? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("created_at") val createdAt: String,
)
