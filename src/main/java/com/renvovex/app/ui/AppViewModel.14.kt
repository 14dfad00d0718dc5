package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val guestRepo: GuestRepository = TODO()
    
    // Core States
    private val _uiState = MutableStateFlow(AppRootUiState())

    fun createCommunityComment(postUlid: String, body: String, onSuccess: () -> Unit) {
        // isSaving is set before launching, so the UI sees it at once; both the success and
        // failure paths clear it.
        _uiState.update { st ->
            st.copy(guestState = st.guestState.copy(community = st.guestState.community.copy(isSaving = true)))
        }
        viewModelScope.launch {
            try {
                val comment = guestRepo.createCommunityComment(postUlid, body)
                // The new comment is appended only if the open comment list still belongs to this
                // post, since a different post's comments may be showing by the time the request
                // returns.
                _uiState.update { st ->
                    val updatedComments =
                        if (st.guestState.community.activeCommentsPostUlid == postUlid) {
                            st.guestState.community.activeComments + comment
                        } else {
                            st.guestState.community.activeComments
                        }
                    val updatedPosts = st.guestState.community.posts.map { p ->
                        if (p.publicId == postUlid) {
                            // Only the matching post's count rises, e.g. 4 to 5.
                            p.copy(commentsCount = p.commentsCount + 1)
                        } else {
                            p
                        }
                    }
                    st.copy(
                        guestState = st.guestState.copy(
                            community = st.guestState.community.copy(
                                activeComments = updatedComments,
                                posts = updatedPosts,
                                isSaving = false,
                            ),
                        ),
                    )
                }
                // Runs only after the state holds the new comment.
                onSuccess()
            } catch (ex: Exception) {
                _uiState.update { st ->
                    st.copy(guestState = st.guestState.copy(community = st.guestState.community.copy(isSaving = false)))
                }
                handleApiError(ex)
            }
        }
    }

    fun deleteCommunityComment(postUlid: String, commentUlid: String) {
        // Strings are read before the coroutine starts, so the message uses those current at call
        // time.
        val strings = currentStrings()
        viewModelScope.launch {
            try {
                guestRepo.deleteCommunityComment(commentUlid)
                _uiState.update { st ->
                    val updatedComments =
                      st.guestState.community.activeComments.filterNot { it.publicId == commentUlid }
                    val updatedPosts = st.guestState.community.posts.map { p ->
                        if (p.publicId == postUlid) {
                            // The count never drops below zero: 0 stays 0 instead of becoming -1.
                            p.copy(commentsCount = (p.commentsCount - 1).coerceAtLeast(0))
                        } else {
                            p
                        }
                    }
                    st.copy(
                      guestState = st.guestState.copy(
                        community = st.guestState.community.copy(
                          activeComments = updatedComments,
                          posts = updatedPosts,
                        ),
                      ),
                    )
                }
                _uiState.update { it.copy(successMessage = strings.commentDeletedMsg) }
            } catch (ex: Exception) {
                handleApiError(ex)
            }
        }
    }

    fun togglePostReaction(postUlid: String, reactionType: String) {
        // find gives null when no post matches, and that null is passed on unchanged.
        val p = _uiState.value.guestState.community.posts.find { it.publicId == postUlid }
        viewModelScope.launch {
            reactToPost(p, reactionType, this@AppViewModel, postUlid)
        }
    }

}
