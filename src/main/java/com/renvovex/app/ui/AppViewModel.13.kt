package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo = GuestRepository(application)
    private val _uiState = MutableStateFlow(AppRootUiState())

    fun deleteCommunityPost(postUlid: String) {
        // Strings are read before the coroutine starts, so the toast uses the ones taken when the
        // delete was requested.
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.deleteCommunityPost(postUlid)
                // The post leaves the local list only after the server delete succeeds, so on
                // failure the list is unchanged. If its comments are open, they are closed and
                // cleared too.
                _uiState.update { current ->
                    val community = current.guestState.community
                    current.copy(
                        guestState = current.guestState.copy(
                            community = community.copy(
                                posts = community.posts.filterNot { it.publicId == postUlid },
                                activeCommentsPostUlid = community.activeCommentsPostUlid.takeUnless { it == postUlid },
                                activeComments = if (community.activeCommentsPostUlid == postUlid) emptyList() else community.activeComments,
                            ),
                        ),
                    )
                }
                _uiState.update { it.copy(toastMessage = strings.postDeletedMsg) }
            } catch (e: Exception) {
                handleApiError(e)
            }
        }
    }

    fun openPostComments(postUlid: String) {
        // Old comments are cleared before the request so they never show under the newly opened
        // post while it loads.
        _uiState.update { current ->
            current.copy(
                guestState = current.guestState.copy(
                    community = current.guestState.community.copy(
                        activeCommentsPostUlid = postUlid,
                        activeComments = emptyList(),
                        commentsLoading = true,
                    ),
                ),
            )
        }
        viewModelScope.launch {
            try {
                val commentsResponse = guestRepo.loadCommunityComments(postUlid)
                _uiState.update { current ->
                    val community = current.guestState.community
                    current.copy(
                        guestState = current.guestState.copy(
                            // Comments are only applied if the same post is still open.
                            community = if (community.activeCommentsPostUlid == postUlid) {
                                community.copy(
                                    activeComments = commentsResponse.data,
                                    commentsLoading = false,
                                )
                            } else {
                                community.copy(
                                    commentsLoading = false,
                                )
                            },
                        ),
                    )
                }
            } catch (e: Exception) {
                // Loading is cleared on failure so the spinner does not stay up.
                _uiState.update { current ->
                    current.copy(
                        guestState = current.guestState.copy(
                            community = current.guestState.community.copy(
                                commentsLoading = false,
                            ),
                        ),
                    )
                }
                handleApiError(e)
            }
        }
    }

    fun closePostComments() {
        // The open id becomes null, so a load still in flight for the closed post finds no match
        // and drops its comments.
        _uiState.update { current ->
            current.copy(
                guestState = current.guestState.copy(
                    community = current.guestState.community.copy(
                        activeCommentsPostUlid = null,
                        activeComments = emptyList(),
                        commentsLoading = false,
                    ),
                ),
            )
        }
    }

}
