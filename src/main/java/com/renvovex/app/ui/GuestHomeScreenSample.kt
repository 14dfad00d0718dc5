package com.renvovex.app.ui

import androidx.compose.runtime.Composable
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.ui.guest.GuestHomeScreen

// Guest home screen with a sample session, default state, empty lists and no-op callbacks.
@Composable
internal fun GuestHomeScreenSample() {
    // onRegister takes nine arguments and ignores all of them, like the other callbacks here, so
    // register, event choice, push and refresh actions have no effect.
    GuestHomeScreen(
        session = StoredAuthSession(
            token = "tok",
            tenantHost = "sample-academy.example",
            tenantUlid = "01JABC00000000000000000001",
            tenantNameBn = "নমুনা একাডেমি",
            tenantNameEn = "Sample Academy",
            userPublicId = "01JUSER0000000000000000001",
            userFullName = "Demo User",
            userPhoneNormalized = "+8801000000000"
        ),
        strings = Strings.forLocale(AppLocale.EN),
        state = GuestUiState(),
        nearbyEvents = emptyList(),
        cachedEvents = emptyList(),
        cachedNotices = emptyList(),
        onRefresh = {},
        onSelectEvent = {},
        onSetPushEnabled = {},
        onRegister = { _, _, _, _, _, _, _, _, _ -> }
    )
}
