/*
 * Declares the serializable JSON body for creating a community post, with SerialName mapping
 * camelCase properties to snake_case keys.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only body has no default, so it must always be given; title and both ULID links may be null.
 */
@Serializable
/** Backend create-post request payload. */
data class CreateCommunityPostRequestDto(
	@SerialName("post_type") val postType: String = "general",
	val title: String? = null,
	val body: String,
	@SerialName("batch_ulid") val batchUlid: String? = null,
	@SerialName("event_ulid") val eventUlid: String? = null,
	@SerialName("is_pinned") val isPinned: Boolean = false,
)
