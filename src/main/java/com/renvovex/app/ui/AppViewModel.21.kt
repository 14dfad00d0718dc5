package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.data.RenvovexApiException
import com.renvovex.app.walkietalkie.WalkieTalkieEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class AppViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val keystore = DeviceKeystoreProvider(application)

    private val _uiState = MutableStateFlow(AppRootUiState())

    private val snapshotMeta: StateFlow<EventSnapshotMetaEntity?> = MutableStateFlow(null)

    // Drops back to guest mode and clears event data, keeping only the push opt-in preference.
    private fun applyRevocationResetIfNeeded(revoked: Boolean, reason: String) {
        // When not revoked, the state is left untouched.
        if (!revoked) return
        // update applies the whole reset as one atomic state change, so collectors never see a
        // partial reset.
        _uiState.update {
            it.copy(
                mode = AppMode.GUEST,
                guest = GuestUiState(pushOptedIn = keystore.isPushOptedIn()),
                events = emptyList(),
                selectedEventUlidInput = "",
                eventDetail = null,
                searchQuery = "",
                participants = emptyList(),
                selectedParticipantUlid = null,
                participantStatuses = emptyMap(),
                pendingAction = null,
                errorMessage = null,
                lastSignedOutCode = reason,
            )
        }
    }

    companion object {
        /**
         * Only a RenvovexApiException flagged as revoked counts. Any other throwable returns false.
         */
        fun isDeviceRevokedError(ex: Throwable): Boolean =
            ex is RenvovexApiException && ex.isDeviceRevoked
    }

    /** Pushes the current tenant, event and user to the walkie-talkie engine when both ids are known. */
    private fun syncWalkieIdentity() {
        val session = _uiState.value.session
        // A missing or revoked session never updates the engine identity.
        if (session == null || session.isDeviceRevoked) return
        val guest = snapshotMeta.value
        val tenant = guest?.tenantUlid ?: session.tenantUlid
        // Snapshot ids take precedence over the session tenant and the typed event id. The typed
        // id is trimmed, so whitespace-only input counts as blank.
        val event = guest?.eventUlid ?: _uiState.value.selectedEventUlidInput.trim()
        // If either id is blank, the engine keeps whatever identity it already had.
        if (tenant.isNotBlank() && event.isNotBlank()) {
            WalkieTalkieEngine.updateIdentity(tenant, event, session.userPublicId, session.userFullName)
        }
    }
}
