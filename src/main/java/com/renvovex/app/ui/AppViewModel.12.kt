package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private fun currentStrings(): AppStrings = stringsFor(_uiState.value.language)

    private val client = RenvoVexApiClient()
    private val guestRepo = GuestRepository(application, client)
    private val _uiState = MutableStateFlow(AppRootUiState())

    suspend fun sendSupportMessage(
        category: String,
        subject: String,
        message: String,
    ) {
        // The existing message is kept while busy. It is replaced only on success.
        setBusyState(true, clearMessage = false)

        try {
            val session = requireSession(_uiState.value.session)
            val response = retryOnTransientNetwork {
                client.createSupportMessage(
                    token = session.token,
                    category = category,
                    subject = subject,
                    message = message,
                )
            }

            clearError()
            _uiState.update {
                it.copy(isBusy = false, message = response.message)
            }
        } catch (e: Exception) {
            // Busy is cleared before the error is handled, so a failure never leaves the screen
            // busy.
            _uiState.update { it.copy(isBusy = false) }
            handleApiError(e, fallbackMessage = currentStrings().supportSendError)
        }
    }

    suspend fun refreshNotifications() {
        try {
            val session = requireSession(_uiState.value.session)
            val response = retryOnTransientNetwork {
                client.listNotifications(session.token)
            }

            clearError()
            _uiState.update { it.copy(notifications = response) }
        } catch (e: Exception) {
            // A missing notifications schema is not reported. The list is emptied and any shown
            // error is cleared instead of kept.
            val schemaMissing = isNotificationsSchemaMissingError(e)
            _uiState.update {
                it.copy(
                    notifications = emptyList(),
                    error = if (schemaMissing) null else it.error,
                )
            }
            if (!schemaMissing) {
                handleApiError(e, fallbackMessage = currentStrings().errorLoadNotifications)
            }
        }
    }

    suspend fun markNotificationRead(notificationUlid: String) {
        try {
            val session = requireSession(_uiState.value.session)
            retryOnTransientNetwork {
                client.markNotificationRead(token = session.token, notificationUlid = notificationUlid)
            }

            clearError()
            // Reloads the whole list after the change rather than editing one item locally.
            refreshNotifications()
        } catch (e: Exception) {
            val schemaMissing = isNotificationsSchemaMissingError(e)
            if (!schemaMissing) {
                handleApiError(e, fallbackMessage = currentStrings().errorMarkNotificationRead)
            }
        }
    }

    suspend fun markAllNotificationsRead() {
        try {
            val session = requireSession(_uiState.value.session)
            retryOnTransientNetwork {
                client.markAllNotificationsRead(session.token)
            }

            clearError()
            refreshNotifications()
        } catch (e: Exception) {
            val schemaMissing = isNotificationsSchemaMissingError(e)
            if (!schemaMissing) {
                handleApiError(e, fallbackMessage = currentStrings().errorMarkNotificationsRead)
            }
        }
    }

    // Returns the error handler's result on failure, false otherwise.
    private suspend fun loadCommunityFeedInternal(page: Int, showErrorBanner: Boolean): Boolean {
        val session = _uiState.value.session ?: return false
        // With no usable session, this returns before isLoading is set, so the flag never needs
        // resetting.
        if (session.token.isBlank() || session.isDeviceRevoked) return false

        // The post type is read before the request, so the response is stored under the type that
        // was selected at call time.
        val postType = _uiState.value.guestState.community.selectedPostType
        _uiState.update { state ->
            state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isLoading = true)))
        }

        return try {
            val response = guestRepo.loadCommunityPosts(postType = postType, page = page)

            _uiState.update { state ->
                val currentCommunity = state.guestState.community
                val incomingPosts = response.data
                // Page 1 or lower replaces the list. Later pages append and drop repeats by
                // publicId, keeping the copy already shown: [a, b] plus [b, c] gives [a, b, c].
                val merged = if (page <= 1) {
                    incomingPosts
                } else {
                    (currentCommunity.posts + incomingPosts).distinctBy { it.publicId }
                }

                state.copy(
                    guestState = state.guestState.copy(
                        community = currentCommunity.copy(
                            isLoading = false,
                            posts = merged,
                            currentPage = response.meta?.currentPage ?: page,
                            lastPage = response.meta?.lastPage ?: page,
                        )
                    )
                )
            }
            false
        } catch (e: Exception) {
            _uiState.update { state ->
                state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isLoading = false)))
            }
            handleApiError(e, showErrorBanner = showErrorBanner)
        }
    }

    fun createCommunityPost(
        postType: String,
        title: String?,
        body: String,
        batchUlid: String?,
        eventUlid: String?,
        onSuccess: () -> Unit,
    ) {
        // Strings are captured before launching, so the success message uses the language active
        // when the post was started.
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isSubmitting = true)))
            }
            _uiState.update { it.copy(message = null) }

            try {
                val response = guestRepo.createCommunityPost(
                    postType = postType,
                    title = title,
                    body = body,
                    batchUlid = batchUlid,
                    eventUlid = eventUlid,
                )

                _uiState.update { state ->
                    val current = state.guestState.community
                    // Any earlier copy of the same post is removed before the new one is put
                    // first, so it never appears twice.
                    val filteredOld = current.posts.filterNot { it.publicId == response.publicId }
                    state.copy(
                        guestState = state.guestState.copy(
                            community = current.copy(isSubmitting = false, posts = listOf(response) + filteredOld)
                        )
                    )
                }

                _uiState.update { it.copy(message = strings.postCreatedMsg) }
                // Runs only after the post is in state. On failure, only isSubmitting is reset and
                // onSuccess is not called.
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { state ->
                    state.copy(guestState = state.guestState.copy(community = state.guestState.community.copy(isSubmitting = false)))
                }
                handleApiError(e)
            }
        }
    }

}
