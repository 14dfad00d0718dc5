/*
 * Routes the selected guest tab to its screen and wires that screen to the view model. Each branch
 * receives the shared guest state, often with the available events, plus view-model function
 * references as callbacks. Only the home and passes branches collect extra view-model flows with
 * collectAsState. Because collection happens inside a branch, it runs only while that tab is the
 * one composed.
 */
package com.renvovex.app.ui.guest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.ui.AppRootUiState
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.AppViewModel
import com.renvovex.app.ui.GuestTab

/** The guest tab's screen, joined to the view model's state and actions. */
@Composable
fun GuestTabContent(tab: GuestTab, session: StoredAuthSession, strings: AppStrings, state: AppRootUiState, vm: AppViewModel) {
    // Read once and handed to every branch, so all tabs render from the same snapshot of guest
    // state.
    val guest = state.guestState
    when (tab) {
        GuestTab.HOME -> {
            // Collecting here, inside the branch, starts these subscriptions when HOME is shown
            // and ends them when another tab replaces it.
            val schedule by vm.guestScheduleItems.collectAsState()
            val notices by vm.guestAnnouncements.collectAsState()
            GuestHomeScreen(
                session, strings, guest, state.availableEvents, schedule, notices,
                onRefresh = vm::refreshGuestHomeData,
                onSelectEvent = vm::selectGuestEvent,
                onSetPushEnabled = vm::setPushNotificationsEnabled,
                onRegister = vm::submitGuestRegistration,
            )
        }
        GuestTab.PASSES -> {
            val registrations by vm.guestRegistrations.collectAsState()
            val passes by vm.guestPasses.collectAsState()
            // The first six arguments are positional, so their order must follow
            // GuestPassesScreen's parameter order.
            GuestPassesScreen(
                strings, guest, registrations, passes, vm.pdfHelper, vm::decodeCachedAttendees,
                onRefresh = vm::refreshGuestPassesAndPayments,
                onSubmitManualPayment = vm::submitManualPayment,
                onOpenReceiptPdf = vm::openReceiptPdf,
                onOpenEpassPdf = vm::openEpassPdf,
                onDismissPdfPreview = vm::dismissPdfPreview,
                onError = vm::postStatusBanner,
            )
        }
        // onApplyFilters forwards all five filter values in the same order. onRequestConnection
        // always passes null as the second argument.
        GuestTab.DIRECTORY -> AlumniDirectoryScreen(
            session, strings, guest,
            onApplyFilters = { query, batch, city, profession, blood -> vm.updateDirectoryFilters(query, batch, city, profession, blood) },
            onLoadMore = vm::searchAlumniDirectory,
            onOpenProfile = vm::loadMyAlumniProfile,
            onSaveProfile = vm::saveMyAlumniProfile,
            onUploadPortrait = vm::uploadMyPortraitPhoto,
            onRequestConnection = { vm.requestAlumniConnection(it, null) },
        )
        // Only method references are passed, so each screen action reaches the view model directly
        // with the screen's own arguments.
        GuestTab.COMMUNITY -> GuestCommunityScreen(
            strings, guest, state.availableEvents,
            onSelectPostFilter = vm::selectCommunityPostFilter,
            onLoadFeedPage = vm::loadCommunityFeed,
            onCreatePost = vm::createCommunityPost,
            onDeletePost = vm::deleteCommunityPost,
            onOpenComments = vm::openPostComments,
            onCloseComments = vm::closePostComments,
            onCreateComment = vm::createCommunityComment,
            onDeleteComment = vm::deleteCommunityComment,
            onReact = vm::togglePostReaction,
            onReport = vm::submitModerationReport,
            onSelectConnectionFilter = vm::selectConnectionFilter,
            onRespondConnection = vm::respondToConnection,
            onRemoveConnection = vm::removeConnection,
            onSelectPollFilter = vm::selectPollStatusFilter,
            onCastVote = vm::castPollVote,
        )
        // loadGalleryPhotoBitmap must be a suspend function, since each gallery card calls it from
        // produceState. Save and share results from the frame builder are shown through the status
        // banner.
        GuestTab.MEDIA -> GuestMediaScreen(
            session, strings, guest, state.availableEvents,
            onSelectAlbum = vm::selectGalleryAlbum,
            loadPhotoBitmap = vm::loadGalleryPhotoBitmap,
            onMessage = vm::postStatusBanner,
        )
    }
}
