/*
 * Toggles the viewer's reaction on a community post: passing the reaction already held removes it,
 * and any other type sets it. The counts the server returns then replace those on the matching
 * post in the UI state.
 */
package com.renvovex.app.ui

import com.renvovex.app.data.CommunityPostDto
import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.togglePostReaction(
    existing: CommunityPostDto?,
    reactionType: String,
    postUlid: String,
) {
    try {
        // A null existing post never matches, so the call always adds reactionType.
        val reactions = if (existing?.viewerReaction == reactionType) {
            guestRepo.removePostReaction(postUlid)
        } else {
            guestRepo.reactToPost(postUlid, reactionType)
        }
        // update retries the lambda if the state changes concurrently, so posts changed meanwhile
        // are kept; only the post whose publicId equals postUlid changes.
        _uiState.update { state ->
            val guestState = state.guestState
            val community = state.guestState.community
            state.copy(
                guestState = guestState.copy(
                    community = community.copy(
                        posts = community.posts.map { post ->
                            if (post.publicId == postUlid) {
                                post.copy(
                                    viewerReaction = reactions.viewerReaction,
                                    reactionsCount = reactions.reactionsCount,
                                    reactionCounts = reactions.reactionCounts,
                                )
                            } else {
                                post
                            }
                        },
                    ),
                ),
            )
        }
    } catch (exception: Exception) {
        // An exception from either repository call skips the state update entirely.
        handleApiError(exception)
    }
}
