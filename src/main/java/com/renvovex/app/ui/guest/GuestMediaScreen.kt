/*
 * Shows the guest media area as two sub-tabs: an album gallery and a builder for a framed
 * "attending" picture. Album chips and photos come from GuestUiState; picking a chip only calls
 * onSelectAlbum, and the photo list changes when the new state arrives. Each gallery card loads
 * its own bitmap through the suspend loadPhotoBitmap callback. The frame builder keeps the
 * portrait, text fields and theme in remembered local state. It rebuilds the framed bitmap
 * whenever these change and posts save or share results through onMessage.
 */
package com.renvovex.app.ui.guest

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.data.GalleryPhotoDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.GuestUiState
import com.renvovex.app.ui.rvColors
import kotlinx.coroutines.launch

/** Media tab: the "I am attending" photo frame and the event gallery as sub-tabs. */
@Composable
fun GuestMediaScreen(
    session: StoredAuthSession,
    strings: AppStrings,
    guestState: GuestUiState,
    events: List<EventSummaryDto>,
    onSelectAlbum: (String) -> Unit,
    loadPhotoBitmap: suspend (photoUlid: String, maxDimensionPx: Int) -> Bitmap?,
    onMessage: (String) -> Unit,
) {
    // Unkeyed, so the chosen sub-tab lasts for as long as this screen stays in composition.
    var subTab by remember { mutableStateOf(GuestMediaSubTab.PHOTO_FRAME) }
    Column(Modifier.fillMaxSize()) {
        // The index is the enum ordinal, and the tabs below are emitted in entries order, so the
        // highlighted tab always matches its enum value.
        TabRow(selectedTabIndex = subTab.ordinal) {
            // Any entry other than GALLERY gets the photo-frame label.
            GuestMediaSubTab.entries.forEach { tab ->
                Tab(selected = subTab == tab, onClick = { subTab = tab }, text = {
                    Text(if (tab == GuestMediaSubTab.GALLERY) strings.subtabGallery else strings.subtabPhotoFrame)
                })
            }
        }
        // Both sub-tabs share one scrolling column. Gallery photos are laid out with forEach, not
        // lazily, so every card is composed and starts its load at once.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The else branch composes PhotoFrameContent only while it is shown. Switching to the
            // gallery drops its remembered fields, and coming back rebuilds them from the session
            // and guest state.
            if (subTab == GuestMediaSubTab.GALLERY) {
                GalleryContent(strings, guestState, onSelectAlbum, loadPhotoBitmap)
            } else {
                PhotoFrameContent(session, strings, guestState, events, onMessage)
            }
        }
    }
}

@Composable
private fun GalleryContent(
    strings: AppStrings,
    guestState: GuestUiState,
    onSelectAlbum: (String) -> Unit,
    loadPhotoBitmap: suspend (String, Int) -> Bitmap?,
) {
    Text(strings.galleryTitle, style = MaterialTheme.typography.titleMedium)
    // The spinner and the empty-albums hint below cannot show together, because the hint also
    // requires that loading has finished.
    if (guestState.isLoadingGallery) CircularProgressIndicator(color = rvColors().tealPrimary)
    if (guestState.galleryAlbums.isEmpty() && !guestState.isLoadingGallery) Text(strings.noAlbumsHint, color = rvColors().textMuted)
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        guestState.galleryAlbums.forEach { album ->
            FilterChip(
                selected = guestState.selectedAlbumUlid == album.publicId,
                onClick = { onSelectAlbum(album.publicId) },
                label = { Text("${if (strings.isBn) album.titleBn else album.titleEn} (${album.photoCount})") },
            )
        }
    }
    // The no-photos hint needs a selected album, so with nothing selected an empty list shows
    // nothing.
    if (guestState.selectedAlbumUlid != null && guestState.galleryPhotos.isEmpty()) Text(strings.noPhotosHint, color = rvColors().textMuted)
    guestState.galleryPhotos.forEach { photo -> GalleryPhotoCard(strings, photo, loadPhotoBitmap) }
}

@Composable
private fun GalleryPhotoCard(strings: AppStrings, photo: GalleryPhotoDto, loadPhotoBitmap: suspend (String, Int) -> Bitmap?) {
    // The load is keyed on publicId, so a different photo restarts it, with 960 passed as the
    // maximum dimension in pixels. If the loader returns null, the value stays null and the card
    // keeps its spinner.
    val bitmap by produceState<Bitmap?>(null, photo.publicId) { value = loadPhotoBitmap(photo.publicId, 960) }
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        // The caption follows the language flag. A null caption in that language omits the text,
        // with no fallback.
        Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            bitmap?.let {
                Image(it.asImageBitmap(), strings.galleryPhotoDesc, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            } ?: CircularProgressIndicator(color = rvColors().tealPrimary)
            (if (strings.isBn) photo.captionBn else photo.captionEn)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** Builds the framed picture with PhotoFrameComposer whenever the portrait or a field changes. */
@Composable
private fun PhotoFrameContent(
    session: StoredAuthSession,
    strings: AppStrings,
    guestState: GuestUiState,
    events: List<EventSummaryDto>,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // If no event matches the selected id, the first event is used. An empty list gives null, and
    // the title field starts empty.
    val selectedEvent = events.firstOrNull { it.publicId == guestState.selectedEventUlid } ?: events.firstOrNull()
    var portrait by remember { mutableStateOf<Bitmap?>(null) }
    var name by remember { mutableStateOf(session.userFullName) }
    // The title is keyed on the selected event, so changing events overwrites a typed title. Name
    // and batch are unkeyed: they keep edits but ignore later session or profile changes.
    var eventTitle by remember(selectedEvent) { mutableStateOf(selectedEvent?.let { if (strings.isBn) it.titleBn else it.titleEn }.orEmpty()) }
    var batch by remember { mutableStateOf(guestState.myProfile?.batch?.let { if (strings.isBn) it.nameBn else it.nameEn }.orEmpty()) }
    var theme by remember { mutableStateOf(PhotoFrameTheme.TEAL_HERITAGE) }
    var framed by remember { mutableStateOf<Bitmap?>(null) }
    // A cancelled picker gives a null uri and leaves any earlier portrait in place. Decoding runs
    // in a coroutine, and the portrait updates when it finishes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { portrait = GuestFormatting.decodePickedBitmap(context, uri) }
    }
    // Built anew on each recomposition from the current field values and the tenant name in the
    // chosen language.
    val spec = PhotoFrameSpec(
        institutionName = (if (strings.isBn) session.tenantNameBn else session.tenantNameEn).orEmpty(),
        eventTitle = eventTitle,
        attendeeName = name,
        batchLabel = batch,
        isBn = strings.isBn,
        theme = theme,
    )
    // Keys are compared by equals. A changed field or portrait cancels any composeFrame still
    // running and starts a new one, while framed keeps the previous bitmap until the new result is
    // set.
    LaunchedEffect(spec, portrait) { framed = PhotoFrameComposer.composeFrame(spec, portrait) }

    Text(strings.photoFrameTitle, style = MaterialTheme.typography.titleMedium)
    OutlinedButton(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
        Text(strings.pickYourPhotoButton)
    }
    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(strings.frameNameLabel) }, singleLine = true)
    OutlinedTextField(eventTitle, { eventTitle = it }, Modifier.fillMaxWidth(), label = { Text(strings.frameEventLabel) }, singleLine = true)
    OutlinedTextField(batch, { batch = it }, Modifier.fillMaxWidth(), label = { Text(strings.frameBatchLabel) }, singleLine = true)
    Text(strings.frameThemeLabel, style = MaterialTheme.typography.labelLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        PhotoFrameTheme.entries.forEach { t ->
            FilterChip(theme == t, { theme = t }, { Text(if (strings.isBn) t.labelBn else t.labelEn) })
        }
    }
    // The preview and both action buttons appear only after the first framed bitmap exists. bmp is
    // the bitmap on screen when the button is pressed.
    framed?.let { bmp ->
        Image(bmp.asImageBitmap(), strings.photoFrameTitle, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                scope.launch {
                    // Any exception from saving becomes the failure message, and a successful save
                    // posts the saved message.
                    runCatching { PhotoFrameComposer.saveToGallery(context, bmp) }
                        .onSuccess { onMessage(strings.savedToGalleryMsg) }
                        .onFailure { onMessage(strings.savePngFailedError) }
                }
            }) { Text(strings.saveToGalleryButton) }
            OutlinedButton(onClick = {
                scope.launch {
                    // An exception while building the share intent or starting the activity posts
                    // the share error. A successful start posts nothing.
                    runCatching { context.startActivity(PhotoFrameComposer.createShareIntent(context, bmp, strings.shareFrameButton)) }
                        .onFailure { onMessage(strings.shareImageFailedError) }
                }
            }) { Text(strings.shareFrameButton) }
        }
    }
}
