package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.data.UpsertAlumniRequestDto
import com.renvovex.app.ui.GuestUiState
import com.renvovex.app.ui.rvColors

// Read and write helpers for the screen's delegated state values, the save and
// load-more callbacks, and the centred loading indicator.

private fun readShowProfileDialog(s: MutableState<Boolean>) = s.value

private fun writeShowProfileDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * Drafts pass through unchanged, with no trimming or validation.
 */
fun readQueryDraft(s: MutableState<String>) = s.value
fun writeQueryDraft(s: MutableState<String>, v: String) { s.value = v }
fun readCityDraft(s: MutableState<String>) = s.value
fun writeCityDraft(s: MutableState<String>, v: String) { s.value = v }
fun readProfDraft(s: MutableState<String>) = s.value
fun writeProfDraft(s: MutableState<String>, v: String) { s.value = v }
fun readBatchDraft(s: MutableState<String>) = s.value
fun writeBatchDraft(s: MutableState<String>, v: String) { s.value = v }
fun readBloodDraft(s: MutableState<String>) = s.value
fun writeBloodDraft(s: MutableState<String>, v: String) { s.value = v }

private fun saveProfileRequest(
    onSaveProfile: (UpsertAlumniRequestDto, () -> Unit) -> Unit,
    showProfileDialog: MutableState<Boolean>,
    req: UpsertAlumniRequestDto,
) {
    // The dialog closes only when onSaveProfile calls this lambda, so it stays open if the save
    // never reports completion.
    onSaveProfile(req) { writeShowProfileDialog(showProfileDialog, false) }
}

private fun readShowAdvancedFilters(s: MutableState<Boolean>) = s.value

private fun writeShowAdvancedFilters(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun requestNextPage(onLoadMore: (Int) -> Unit, guestState: GuestUiState) {
    // Asks for the page after the one already held, e.g. directoryPage 2 requests page 3. The
    // current page itself is never re-requested here.
    onLoadMore(guestState.directoryPage + 1)
}

@Composable
private fun BoxCenteredLoading() {
    // Full width with centred arrangement puts the spinner in the middle horizontally. The 24 dp
    // padding keeps it off neighbouring content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(color = rvColors().tealPrimary)
    }
}
