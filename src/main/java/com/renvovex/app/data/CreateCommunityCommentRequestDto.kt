/*
 * Serializable request body holding only the required text of a new community comment.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateCommunityCommentRequestDto(val body: String)
