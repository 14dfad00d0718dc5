package com.renvovex.app.ui

import com.renvovex.app.data.AlumniConnectionDto
import com.renvovex.app.data.CommunityCommentDto
import com.renvovex.app.data.CommunityPostDto
import com.renvovex.app.data.PollSummaryDto

/**
 * Immutable snapshot of the community screens, so changes go through copy(). The defaults describe
 * a first load: no posts, page 1 of 1, connections filtered by "all", polls filtered by "open",
 * and every loading or submitting flag off.
 */
data class CommunityUiState(
    val posts: List<CommunityPostDto> = emptyList(),
    val postsPage: Int = 1,
    val postsLastPage: Int = 1,
    val selectedPostType: String? = null,
    val activeCommentsPostUlid: String? = null,
    val activeComments: List<CommunityCommentDto> = emptyList(),
    val connections: List<AlumniConnectionDto> = emptyList(),
    val connectionFilter: String = "all",
    val polls: List<PollSummaryDto> = emptyList(),
    val pollStatusFilter: String = "open",
    val pendingVoteKeys: Map<String, String> = emptyMap(),
    val lastBallotReceipts: Map<String, String> = emptyMap(),
    val isLoadingFeed: Boolean = false,
    /** True while fetching comments for the open thread. */
    val isLoadingComments: Boolean = false,
    /** True while community post submit is in flight. */
    val isSubmittingPost: Boolean = false,
    /** True while comment submit is in flight. */
    val isSubmittingComment: Boolean = false,
    /** True while content report submit is in flight. */
    val isSubmittingReport: Boolean = false,
    val isLoadingConnections: Boolean = false,
    val isLoadingPolls: Boolean = false,
    val votingPollUlid: String? = null,
)
