/*
 * Holds one immutable snapshot of the app's root UI state: the locale, the signed-in session, the
 * active mode, nested login and guest states, and the latest results of volunteer actions such as
 * sync, QR check-in, attendee search, distribution and spot registration. The defaults describe a
 * signed-out guest using Bengali, with no results yet.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.DistributionOutcome
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.data.NotificationDto
import com.renvovex.app.data.QrCheckInOutcome
import com.renvovex.app.data.SpotRegOutcome
import com.renvovex.app.data.SyncRunSummary

/**
 * Every field has a default, so AppRootUiState() is a valid starting state. Changes are made with
 * copy(), which keeps every field that is not named.
 */
data class AppRootUiState(
    val locale: AppLocale = AppLocale.BN,
    val session: StoredAuthSession? = null,
    val activeMode: AppMode = AppMode.GUEST,
    val loginState: LoginUiState = LoginUiState(),
    val guestState: GuestUiState = GuestUiState(),
    val availableEvents: List<EventSummaryDto> = emptyList(),
    val selectedEventUlidInput: String = "",
    val isBusySnapshot: Boolean = false,
    val isSyncingNow: Boolean = false,
    val lastSyncSummary: SyncRunSummary? = null,
    val lastQrOutcome: QrCheckInOutcome? = null,
    val lastQrRawInput: String = "",
    val searchQuery: String = "",
    val searchResults: List<OfflineAttendeeEntity> = emptyList(),
    val selectedDistAttendee: OfflineAttendeeEntity? = null,
    val selectedDistAttendeeCounts: Map<String, Int> = emptyMap(),
    val lastDistributionOutcome: DistributionOutcome? = null,
    val lastSpotOutcome: SpotRegOutcome? = null,
    val isSubmittingSpot: Boolean = false,
    val statusBanner: String? = null,
    val volunteerSyncState: SyncState = SyncState.CONNECTED,
    val isBusy: Boolean = false,
    val notifications: List<NotificationDto> = emptyList(),
)
