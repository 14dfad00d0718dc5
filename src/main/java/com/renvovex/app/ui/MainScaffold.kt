/*
 * Builds the signed-in shell: a Scaffold with a top bar, a bottom bar whose tabs depend on the
 * active mode, and a column holding the revoked-device banner, the status banner and the selected
 * tab's screen. The chosen guest tab and volunteer tab are kept separately in saveable state, so
 * switching mode brings back the last tab of that mode. Mode changes, locale, sign-out and the
 * counter code all go to AppViewModel. Volunteer screens read the view model's flows through
 * collectAsState and get its methods as callbacks.
 */
package com.renvovex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.ui.guest.GuestTabContent
import com.renvovex.app.ui.volunteer.AttendeeSearchScreen
import com.renvovex.app.ui.volunteer.DistributionCounterScreen
import com.renvovex.app.ui.volunteer.ScannerScreen
import com.renvovex.app.ui.volunteer.SpotRegistrationScreen
import com.renvovex.app.ui.volunteer.SyncDashboardScreen
import com.renvovex.app.ui.volunteer.WalkieTalkieScreen

/** The signed-in shell: top bar, banners, and the guest or volunteer tabs with their screens. */
@Composable
fun MainScaffold(session: StoredAuthSession, strings: AppStrings, state: AppRootUiState, vm: AppViewModel) {
    // Two independent saveable selections that start at HOME and SCANNER; switching mode resets
    // neither, and both survive configuration changes.
    var guestTab by rememberSaveable { mutableStateOf(GuestTab.HOME) }
    var volunteerTab by rememberSaveable { mutableStateOf(VolunteerTab.SCANNER) }
    // Volunteer mode follows only state.activeMode; the session's permissions gate the mode chip
    // in TopBar, not this flag.
    val volunteer = state.activeMode == AppMode.VOLUNTEER
    Scaffold(
        topBar = { TopBar(session, strings, volunteer, vm) },
        bottomBar = {
            NavigationBar {
                // Bar order follows the enum's entry order, and the selected item is the one equal
                // to the saved tab.
                if (volunteer) VolunteerTab.entries.forEach { tab ->
                    NavigationBarItem(tab == volunteerTab, { volunteerTab = tab }, { Icon(tab.icon(), null) }, label = { Text(tab.label(strings), maxLines = 1) })
                } else GuestTab.entries.forEach { tab ->
                    NavigationBarItem(tab == guestTab, { guestTab = tab }, { Icon(tab.icon(), null) }, label = { Text(tab.label(strings), maxLines = 1) })
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Shown in both modes whenever the session is flagged revoked, with a sign-out action
            // to switch account.
            if (session.isDeviceRevoked) {
                Surface(Modifier.fillMaxWidth(), color = rvColors().errorContainer) {
                    Column(Modifier.padding(12.dp)) {
                        Text(strings.deviceRevokedTitle, fontWeight = FontWeight.Bold, color = rvColors().errorRed)
                        Text(strings.deviceRevokedBanner)
                        TextButton(onClick = vm::signOut) { Text(strings.signOutSwitchAccount) }
                    }
                }
            }
            // Stays visible until dismissBanner clears statusBanner in the view model.
            state.statusBanner?.let {
                Surface(Modifier.fillMaxWidth(), color = rvColors().tealContainer) {
                    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(it, Modifier.weight(1f), color = rvColors().tealDark)
                        TextButton(onClick = vm::dismissBanner) { Text(strings.closeLabel) }
                    }
                }
            }
            // weight(1f) gives the tab content the height left under the banners, so a banner
            // pushes the content down rather than covering it.
            Box(Modifier.weight(1f)) {
                if (volunteer) VolunteerTabContent(volunteerTab, strings, state, vm) else GuestTabContent(guestTab, session, strings, state, vm)
            }
        }
    }
}

@Composable
private fun TopBar(session: StoredAuthSession, strings: AppStrings, volunteer: Boolean, vm: AppViewModel) {
    Surface(color = rvColors().navyDeep, contentColor = Color.White) {
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Uses the tenant name in the chosen language, falling back to the app title when
                // that name is blank; for example, Bengali selected with an empty tenantNameBn
                // shows appTitle.
                Text(
                    (if (strings.isBn) session.tenantNameBn else session.tenantNameEn).ifBlank { strings.appTitle },
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                TextButton(onClick = vm::toggleLocale) { MainScaffoldLambdas.languageIcon(); Text(strings.langToggleLabel, color = rvColors().goldBright) }
                // Sign-out is always available from the top bar, whatever the mode.
                TextButton(onClick = vm::signOut) { MainScaffoldLambdas.logoutIcon(); Text(strings.logoutLabel, color = Color.White) }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val chipColors = FilterChipDefaults.filterChipColors(labelColor = Color.White)
                // The guest chip is always shown; clicking a chip only asks the view model to
                // switch mode.
                FilterChip(selected = !volunteer, onClick = { vm.switchMode(AppMode.GUEST) }, label = { Text(strings.guestModeLabel) }, colors = chipColors)
                // The volunteer chip appears only for sessions that unlock volunteer mode on a
                // device that is not revoked.
                if (session.unlocksVolunteerMode && !session.isDeviceRevoked) {
                    FilterChip(selected = volunteer, onClick = { vm.switchMode(AppMode.VOLUNTEER) }, label = { Text(strings.volunteerModeLabel) }, colors = chipColors)
                }
                if (volunteer) {
                    // Seeded from session.counterCode the first time the field enters composition.
                    // Because it sits inside if (volunteer), leaving volunteer mode drops this
                    // saved value, and coming back seeds it again from the session. Each keystroke
                    // updates both this local copy and the view model.
                    var counter by rememberSaveable { mutableStateOf(session.counterCode) }
                    OutlinedTextField(
                        value = counter,
                        onValueChange = { counter = it; vm.updateCounterCode(it) },
                        label = { Text(strings.counterCodeLabel) },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                        modifier = Modifier.width(140.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun VolunteerTabContent(tab: VolunteerTab, strings: AppStrings, state: AppRootUiState, vm: AppViewModel) {
    // Collected once here and passed to every volunteer screen except the walkie-talkie.
    val meta by vm.snapshotMeta.collectAsState()
    when (tab) {
        // The scanner shows the last QR outcome and gets callbacks to verify a scan and to clear
        // that result.
        VolunteerTab.SCANNER -> ScannerScreen(strings, meta, state.lastQrOutcome, vm::verifyScannedQr, vm::clearLastQrResult)
        // The attendee and checked-in counts are read from their flows on each recomposition, so
        // the screen always gets current totals.
        VolunteerTab.SEARCH -> AttendeeSearchScreen(
            strings, meta, state.searchQuery, state.searchResults,
            vm.attendeeCount.collectAsState().value, vm.checkedInCount.collectAsState().value,
            vm::updateSearchQuery, vm::manualCheckIn,
        )
        // The distribution counter gets the item list, the overall distributed total, the selected
        // attendee with their per-item counts, and the last outcome, plus callbacks for lookup and
        // handing out.
        VolunteerTab.DISTRIBUTE -> DistributionCounterScreen(
            strings, meta, vm.distributionItems.collectAsState().value, vm.totalDistributedCount.collectAsState().value,
            state.selectedDistAttendee, state.selectedDistAttendeeCounts, state.lastDistributionOutcome,
            vm::lookupAttendeeForDistributionByQrOrQuery, vm::distributeItem,
        )
        // Spot registration gets batches, tiers and its submit state; clearSpotOutcome resets the
        // last result.
        VolunteerTab.SPOT_REG -> SpotRegistrationScreen(
            strings, meta, vm.batches.collectAsState().value, vm.registrationTiers.collectAsState().value,
            state.isSubmittingSpot, state.lastSpotOutcome, vm::submitSpotRegistration, vm::clearSpotOutcome,
        )
        // startWalkieService is wrapped in a lambda and called with no arguments; the other walkie
        // actions are passed as method references.
        VolunteerTab.WALKIE -> WalkieTalkieScreen(
            strings, vm.walkieState.collectAsState().value, { vm.startWalkieService() }, vm::stopWalkieService,
            vm::selectWalkieChannel, vm::beginWalkieTransmit, vm::endWalkieTransmit,
        )
        // The status counts are passed as label-and-count pairs in a fixed order: pending, synced,
        // conflict, failed, rejected. Each count is read from its flow on recomposition.
        VolunteerTab.SYNC -> SyncDashboardScreen(
            strings, meta, state.availableEvents, state.selectedEventUlidInput, state.isBusySnapshot, state.isSyncingNow,
            listOf(
                strings.pendingLabel to vm.pendingCount.collectAsState().value,
                strings.syncedLabel to vm.syncedCount.collectAsState().value,
                strings.conflictLabel to vm.conflictCount.collectAsState().value,
                strings.failedLabel to vm.failedCount.collectAsState().value,
                strings.rejectedLabel to vm.rejectedCount.collectAsState().value,
            ),
            vm.allOperations.collectAsState().value, state.lastSyncSummary,
            vm::loadPublicEvents, vm::downloadSnapshot, vm::updateEventUlidInput, vm::syncNow, vm::clearExpiredCache,
        )
    }
}

/**
 * A when over the enum used as an expression must cover every entry, so a new GuestTab does not
 * compile until it has a label and an icon.
 */
private fun GuestTab.label(s: AppStrings) = when (this) {
    GuestTab.HOME -> s.guestTabHome
    GuestTab.COMMUNITY -> s.guestTabCommunity
    GuestTab.PASSES -> s.guestTabPasses
    GuestTab.DIRECTORY -> s.guestTabDirectory
    GuestTab.MEDIA -> s.guestTabMedia
}

private fun GuestTab.icon() = when (this) {
    GuestTab.HOME -> Icons.Default.Home
    GuestTab.COMMUNITY -> Icons.Default.Forum
    GuestTab.PASSES -> Icons.Default.ConfirmationNumber
    GuestTab.DIRECTORY -> Icons.Default.People
    GuestTab.MEDIA -> Icons.Default.PhotoLibrary
}

private fun VolunteerTab.label(s: AppStrings) = when (this) {
    VolunteerTab.SCANNER -> s.tabScanner
    VolunteerTab.SEARCH -> s.tabSearch
    VolunteerTab.DISTRIBUTE -> s.tabDistribute
    VolunteerTab.SPOT_REG -> s.tabSpotReg
    VolunteerTab.WALKIE -> s.tabWalkie
    VolunteerTab.SYNC -> s.tabSync
}

/**
 * Likewise, every VolunteerTab needs an icon here and a label above before the code compiles.
 */
private fun VolunteerTab.icon() = when (this) {
    VolunteerTab.SCANNER -> Icons.Default.CameraAlt
    VolunteerTab.SEARCH -> Icons.Default.Search
    VolunteerTab.DISTRIBUTE -> Icons.Default.CardGiftcard
    VolunteerTab.SPOT_REG -> Icons.Default.PersonAdd
    VolunteerTab.WALKIE -> Icons.Default.SettingsInputAntenna
    VolunteerTab.SYNC -> Icons.Default.Sync
}

// The compiled bodies MainScaffoldLambdas.logoutIcon and languageIcon point at.
internal object LogoutIconLambda {
    /**
     * The icon has no content description, so accessibility services read only the text that
     * follows it in the button.
     */
    val INSTANCE: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) }
}

internal object LanguageIconLambda {
    val INSTANCE: @Composable () -> Unit = { Icon(Icons.Default.Translate, contentDescription = null) }
}
