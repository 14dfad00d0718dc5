package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.RenvovexApiException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo = GuestRepository(application.applicationContext)
    private val _uiState = MutableStateFlow(AppRootUiState())

    /**
     * Returns false when skipped or loaded; on failure it returns whatever handleApiError gives
     * back.
     */
    private suspend fun loadPollsInternal(statusFilter: String?, reportError: Boolean): Boolean {
        val session = _uiState.value.session
        // Without a usable session nothing is fetched and pollsLoading is left untouched.
        if (session == null || session.token.isBlank() || session.isDeviceRevoked) return false
        _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(pollsLoading = true))) }
        return try {
            val polls = guestRepo.loadPolls(statusFilter)
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(pollsLoading = false, polls = polls.data))) }
            false
        } catch (e: Exception) {
            // Clears the loading flag on failure too, keeping the polls already shown.
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(pollsLoading = false))) }
            handleApiError(e, reportError = reportError)
        }
    }

    fun castPollVote(pollUlid: String, optionUlid: String) {
        val strings = currentStrings()
        val community = _uiState.value.guestState.community
        // A vote on a poll that already has a vote in flight is ignored, whatever option it picks.
        if (community.votingPollUlid == pollUlid) return
        val voteKey = "$pollUlid:$optionUlid"
        // A retried vote for the same option reuses its pending key so the server sees it as one request.
        val idempotencyKey = community.pendingVoteKeys[voteKey] ?: "vote-${UUID.randomUUID()}"
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(votingPollUlid = pollUlid, pendingVoteKeys = it.guestState.community.pendingVoteKeys + (voteKey to idempotencyKey)))) }
            _uiState.update { it.copy(successMessage = null) }
            try {
                val result = guestRepo.castPollVote(pollUlid, optionUlid, idempotencyKey)
                _uiState.update { state ->
                    val current = state.guestState.community
                    state.copy(guestState = state.guestState.copy(community = current.copy(
                        votingPollUlid = null,
                        polls = current.polls.map { if (it.publicId == result.poll.publicId) result.poll else it },
                        pendingVoteKeys = current.pendingVoteKeys - voteKey,
                        lastBallotReceipts = current.lastBallotReceipts + (result.poll.publicId to result.ballotReceiptHash),
                    )))
                }
                _uiState.update { it.copy(successMessage = strings.voteRecordedMsg) }
            } catch (e: Exception) {
                // A 4xx answer is final for this key, so it is dropped; other failures keep it for a retry.
                val deterministicRejection = e is RenvovexApiException && e.statusCode in 400..499
                _uiState.update { state ->
                    val current = state.guestState.community
                    state.copy(guestState = state.guestState.copy(community = current.copy(
                        votingPollUlid = null,
                        pendingVoteKeys = if (deterministicRejection) current.pendingVoteKeys - voteKey else current.pendingVoteKeys,
                    )))
                }
                val revoked = handleApiError(e)
                // On a 409 the polls are reloaded quietly with the current filter, unless
                // handleApiError returned true.
                if (!revoked && e is RenvovexApiException && e.statusCode == 409) loadPollsInternal(_uiState.value.guestState.community.pollStatusFilter, reportError = false)
            }
        }
    }

    fun updateEventUlidInput(value: String) { _uiState.update { it.copy(eventUlidInput = value) } }
}
