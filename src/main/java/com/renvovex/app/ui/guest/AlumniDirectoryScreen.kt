/*
 * Renders a searchable alumni directory and a profile and privacy form, with all loading and
 * saving left to the caller through callbacks. Search and filter edits stay in local drafts until
 * an Apply button passes them to onApplyFilters. The list, its paging, connection states and the
 * viewer's own profile are all read from GuestUiState, so after a callback the screen changes only
 * when new state arrives. Opening the profile calls onOpenProfile and then shows a modal sheet
 * whose form fields are rebuilt whenever the profile object changes. Saving first checks the name
 * and the phone number, builds a request through GuestRepository, and closes the sheet only when
 * the caller's success callback runs.
 */
package com.renvovex.app.ui.guest

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.UpsertAlumniRequestDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.GuestUiState
import com.renvovex.app.ui.rvColors
import com.renvovex.app.ui.components.RenvovexPageHeader
import com.renvovex.app.ui.components.renvovexInputShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.data.AlumniProfileSummaryDto
import com.renvovex.app.data.BatchSummaryDto
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.ui.components.RenvovexModalSheet
import com.renvovex.app.ui.components.RenvovexSectionCard
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The directory's blood filter and the profile form's blood group picker both use this list, so
 * they offer the same eight codes in the same order. A chip's label is also the value that is
 * sent, so editing an entry changes filter values and saved profile values together.
 */
internal val BLOOD_GROUPS = listOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")

/**
 * Holds no directory data of its own: everything shown comes from guestState, and every action
 * leaves through a callback. onApplyFilters takes its arguments in the order query, batch id,
 * city, profession, blood group. onSaveProfile receives the request plus a success callback, and
 * the sheet is hidden only inside that callback, so a save that never reports success leaves the
 * form open with the user's edits.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlumniDirectoryScreen(
    session: StoredAuthSession,
    strings: AppStrings,
    guestState: GuestUiState,
    onApplyFilters: (b: String, bat: String?, c: String, p: String, blood: String?) -> Unit,
    onLoadMore: (Int) -> Unit,
    onOpenProfile: () -> Unit,
    onSaveProfile: (
        req: UpsertAlumniRequestDto,
        onSuccess: () -> Unit,
    ) -> Unit,
    onUploadPortrait: (bytes: ByteArray, fileName: String, mimeType: String) -> Unit,
    onRequestConnection: (String) -> Unit,
) {
    // Colour palette used for this screen's accents; the nested composables call rvColors() again
    // themselves.
    val c = rvColors()
    // Not keyed, so the sheet stays open across recompositions and is closed only by dismissing it
    // or by a successful save.
    var isProfileDialogVisible by remember { mutableStateOf(false) }

    // Each draft is keyed on the matching applied value in guestState. When that value changes,
    // remember throws the draft away and starts from the new value; while it stays the same,
    // typing changes only the draft. Example: the applied city is "Dhaka" and the user types
    // "Khulna" without applying, so the field shows "Khulna"; if the state later reports the city
    // as "", the field resets to "".
    var queryDraft by remember(guestState.directoryQuery) { mutableStateOf(guestState.directoryQuery) }
    var cityDraft by remember(guestState.directoryCity) { mutableStateOf(guestState.directoryCity) }
    var profDraft by remember(guestState.directoryProfession) { mutableStateOf(guestState.directoryProfession) }
    // An empty string stands for "All Batches": the label lookup below finds no batch with that id
    // and shows the fallback text.
    var batchDraft by remember(guestState.directoryBatchUlid) { mutableStateOf(guestState.directoryBatchUlid) }
    // Nullable, unlike the other drafts: null means no blood group filter, and it is passed to
    // onApplyFilters as null.
    var bloodDraft by remember(guestState.directoryBloodGroup) { mutableStateOf(guestState.directoryBloodGroup) }

    // The sheet reads myProfile and batches directly from guestState. A profile that arrives after
    // the sheet opens therefore reaches the form, and the form's keyed state resets to it.
    if (isProfileDialogVisible) {
        // onSubmit adds the close-on-success callback, so the sheet itself never needs the
        // screen's visibility state.
        MyProfilePrivacyDialog(
            session = session,
            profile = guestState.myProfile,
            batches = guestState.batches,
            isSaving = guestState.isSavingProfile,
            strings = strings,
            onDismiss = { isProfileDialogVisible = false },
            onSubmit = { req ->
                onSaveProfile(req) { isProfileDialogVisible = false }
            },
            onUploadPortrait = onUploadPortrait,
        )
    }

    // Plain local toggle for the collapsible filter panel; the header row flips it, and Close &
    // Apply sets it to false.
    var showAdvancedFilters by remember { mutableStateOf(false) }

    // A scrolling Column rather than a lazy list, so every entry loaded so far is composed at
    // once. More entries arrive only through the load-more button at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header's action slot holds the button that opens the profile sheet.
        RenvovexPageHeader(
            title = strings.directoryTitle,
            subtitle = if (strings.isBn) "ব্যাচ, শহর, পেশা ও রক্তের গ্রুপ অনুযায়ী খুঁজুন" else "Search batchmates by batch, city & profession",
            action = {
                Surface(
                    onClick = {
                        onOpenProfile()
                        isProfileDialogVisible = true
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = c.goldBright,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(16.dp),
                        )
                        Text(
                            text = if (strings.isBn) "আমার প্রোফাইল ও গোপনীয়তা" else "My Profile & Privacy",
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            },
        )

        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = androidx.compose.foundation.BorderStroke(1.dp, c.borderSubtle),
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Main Search row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Typing updates only queryDraft; nothing is searched until one of the Apply
                    // buttons is pressed.
                    OutlinedTextField(
                        value = queryDraft,
                        onValueChange = { queryDraft = it },
                        modifier = Modifier.weight(1f),
                        label = {
                            Text(
                                if (strings.isBn) "নাম, ইউনিক আইডি বা ইমেইল খুঁজুন..." else "Search name, code, or email...",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp)) },
                        singleLine = true,
                        shape = renvovexInputShape,
                    )
                    // Sends all five drafts, including the collapsed filters, and leaves the
                    // advanced panel as it is.
                    Button(
                        onClick = {
                            onApplyFilters(queryDraft, batchDraft, cityDraft, profDraft, bloodDraft)
                        },
                        modifier = Modifier.height(54.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = c.navyDeep),
                    ) {
                        Text(if (strings.isBn) "খুঁজুন" else "Apply", style = MaterialTheme.typography.labelLarge)
                    }
                }

                // Advanced Filters row Toggle
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showAdvancedFilters = !showAdvancedFilters }
                        .padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(Icons.Default.FilterList, contentDescription = null, modifier = Modifier.size(16.dp), tint = c.tealPrimary)
                        Text(
                            text = if (strings.isBn) "ব্যাচ, শহর, পেশা ও রক্তের গ্রুপ ফিল্টার" else "Batch, City, Profession & Blood Filter",
                            style = MaterialTheme.typography.labelLarge,
                            color = c.tealPrimary,
                        )
                    }
                    Icon(
                        imageVector = if (showAdvancedFilters) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = c.tealPrimary,
                    )
                }

                // isBatchExpanded is remembered inside the animated content. When the panel hides,
                // that content leaves composition, so the menu always reopens closed.
                AnimatedVisibility(visible = showAdvancedFilters) {
                    var isBatchExpanded by remember { mutableStateOf(false) }
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Without any loaded batches the selector is not shown, but batchDraft
                        // keeps its value and is still sent on Apply.
                        if (guestState.batches.isNotEmpty()) {
                            Box(modifier = Modifier.fillMaxWidth()) {
                                // Picks the name in the current language for the batch whose
                                // publicId equals batchDraft. An empty draft, or an id that
                                // matches no loaded batch, shows the "All Batches" text. Example:
                                // with batchDraft "" the field shows "All Batches".
                                val selectedBatchName = guestState.batches.find { it.publicId == batchDraft }
                                    ?.let { if (strings.isBn) it.nameBn else it.nameEn }
                                    ?: if (strings.isBn) "সব ব্যাচ" else "All Batches"

                                // Read-only display of the chosen batch; the value changes only
                                // through the dropdown items.
                                OutlinedTextField(
                                    value = selectedBatchName,
                                    onValueChange = {},
                                    readOnly = true,
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    label = {
                                        Text(
                                            if (strings.isBn) "ব্যাচ নির্বাচন করুন (ঐচ্ছিক)" else "Select Batch (Optional)",
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Default.School, contentDescription = null, modifier = Modifier.size(16.dp))
                                    },
                                    trailingIcon = {
                                        Icon(
                                            if (isBatchExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                                            contentDescription = null,
                                        )
                                    },
                                    shape = renvovexInputShape,
                                )
                                // The field's own tap handling takes the press, so a cover on top opens the menu.
                                Box(Modifier.matchParentSize().clickable { isBatchExpanded = !isBatchExpanded })
                                // The menu width is 92% of the space available to it.
                                DropdownMenu(
                                    expanded = isBatchExpanded,
                                    onDismissRequest = { isBatchExpanded = false },
                                    modifier = Modifier.fillMaxWidth(0.92f),
                                ) {
                                    // Choosing "All Batches" stores the same empty string that
                                    // Reset uses.
                                    DropdownMenuItem(
                                        text = { Text(if (strings.isBn) "সব ব্যাচ" else "All Batches") },
                                        onClick = {
                                            batchDraft = ""
                                            isBatchExpanded = false
                                        },
                                    )
                                    // Each batch adds one item, in the order of
                                    // guestState.batches; choosing it stores that batch's publicId
                                    // and closes the menu.
                                    guestState.batches.forEach { bt ->
                                        DropdownMenuItem(
                                            text = { Text(if (strings.isBn) bt.nameBn else bt.nameEn) },
                                            onClick = {
                                                batchDraft = bt.publicId
                                                isBatchExpanded = false
                                            },
                                        )
                                    }
                                }
                            }
                        }

                        // City and profession share one row, each taking half the width; both are
                        // free text sent exactly as typed.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            OutlinedTextField(
                                value = cityDraft,
                                onValueChange = { cityDraft = it },
                                modifier = Modifier.weight(1f),
                                label = {
                                    Text(
                                        if (strings.isBn) "বর্তমান শহর" else "Current City",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                },
                                singleLine = true,
                                shape = renvovexInputShape,
                            )
                            OutlinedTextField(
                                value = profDraft,
                                onValueChange = { profDraft = it },
                                modifier = Modifier.weight(1f),
                                label = {
                                    Text(
                                        if (strings.isBn) "পেশা" else "Profession",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                },
                                singleLine = true,
                                shape = renvovexInputShape,
                            )
                        }

                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = if (strings.isBn) "রক্তের গ্রুপ ফিল্টার (ঐচ্ছিক)" else "Blood Group Filter (Optional)",
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold,
                                color = Color.Gray,
                            )
                            FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // The chips act as a single choice that can be cleared. Tapping
                                // the selected chip sets null, and tapping another chip replaces
                                // the choice. Example: with "O+" selected, tapping "O+" gives
                                // null, and tapping "A-" gives "A-".
                                BLOOD_GROUPS.forEach { bg ->
                                    FilterChip(
                                        selected = bloodDraft == bg,
                                        onClick = {
                                            bloodDraft = if (bloodDraft == bg) null else bg
                                        },
                                        label = {
                                            Text(bg, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                                        },
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = c.crimsonAccent,
                                            selectedLabelColor = Color.White,
                                            containerColor = Color(0xFFFDEEEE),
                                            labelColor = c.crimsonAccent,
                                        ),
                                    )
                                }
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Clears every draft and applies the empty filter at once, in the
                            // order query, batch, city, profession, blood. The panel stays open.
                            OutlinedButton(
                                onClick = {
                                    queryDraft = ""
                                    cityDraft = ""
                                    profDraft = ""
                                    batchDraft = ""
                                    bloodDraft = null
                                    onApplyFilters("", "", "", "", null)
                                },
                                modifier = Modifier.weight(1f),
                                shape = renvovexInputShape,
                            ) {
                                Text(if (strings.isBn) "সব রিসেট করুন" else "Reset All Filters", style = MaterialTheme.typography.labelSmall)
                            }
                            // Same call as the top Apply button, then the advanced panel
                            // collapses.
                            Button(
                                onClick = {
                                    onApplyFilters(queryDraft, batchDraft, cityDraft, profDraft, bloodDraft)
                                    showAdvancedFilters = false
                                },
                                modifier = Modifier.weight(1f),
                                shape = renvovexInputShape,
                                colors = ButtonDefaults.buttonColors(containerColor = c.tealAccent),
                            ) {
                                Text(if (strings.isBn) "ফিল্টার প্রয়োগ করুন" else "Close & Apply", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }

        // The spinner replaces the list only on a load that has no entries yet. During load-more
        // the existing entries stay visible and the load-more button is disabled instead. An empty
        // list that is not loading shows the no-matches card.
        if (guestState.isLoadingDirectory && guestState.directoryEntries.isEmpty()) {
            CenteredLoadingIndicator()
        } else if (guestState.directoryEntries.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
            ) {
                Text(
                    text = strings.noDirectoryMatches,
                    modifier = Modifier.padding(16.dp),
                    color = c.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // One card per entry, in the order the state supplies.
            guestState.directoryEntries.forEach { entry ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(entry.fullName, style = MaterialTheme.typography.titleMedium)
                                // The badge appears only for the exact status string "verified";
                                // any other value shows no badge.
                                if (entry.verificationStatus == "verified") {
                                    Icon(Icons.Default.Verified, contentDescription = null, modifier = Modifier.size(16.dp), tint = c.successGreen)
                                }
                            }
                            // The non-null assertion below depends on this check having just ruled
                            // out null and blank values.
                            if (!entry.bloodGroup.isNullOrBlank()) {
                                Surface(
                                    shape = RoundedCornerShape(6.dp),
                                    color = c.errorContainer,
                                ) {
                                    Text(
                                        text = entry.bloodGroup!!,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold,
                                        color = c.crimsonAccent,
                                    )
                                }
                            }
                        }

                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Badge, contentDescription = null, modifier = Modifier.size(15.dp), tint = c.tealPrimary)
                            // Builds "<code> • <batch name> (<passing year>)", with the batch name
                            // in the current language. When the entry has no batch, only the code
                            // is shown.
                            Text(
                                text = entry.alumniCode + (entry.batch?.let { " • ${if (strings.isBn) it.nameBn else it.nameEn} (${it.passingYear})" } ?: ""),
                                style = MaterialTheme.typography.labelSmall,
                                color = c.textMuted,
                            )
                        }

                        // The row appears if either value is non-blank. Blank parts are filtered
                        // out before joining, so no separator is left dangling. Example:
                        // profession "Engineer" with a blank organization shows just "Engineer".
                        if (!entry.profession.isNullOrBlank() || !entry.organization.isNullOrBlank()) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Work, contentDescription = null, modifier = Modifier.size(15.dp), tint = c.textMuted)
                                Text(
                                    text = listOfNotNull(entry.profession, entry.organization).filter { it.isNotBlank() }.joinToString(" • "),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }

                        // Same rule for location, joined with ", ". Example: a blank city with
                        // country "Bangladesh" shows "Bangladesh".
                        if (!entry.currentCity.isNullOrBlank() || !entry.currentCountry.isNullOrBlank()) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(15.dp), tint = c.textMuted)
                                Text(
                                    text = listOfNotNull(entry.currentCity, entry.currentCountry).filter { it.isNotBlank() }.joinToString(", "),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = c.textMuted,
                                )
                            }
                        }

                        // Prefers the bio in the UI language and falls back to the other one only
                        // when the preferred bio is null. A preferred bio that is empty but not
                        // null is kept, and the blank check below then hides the bio line.
                        val bio = if (strings.isBn) entry.bioBn ?: entry.bioEn else entry.bioEn ?: entry.bioBn
                        if (!bio.isNullOrBlank()) {
                            Text(
                                text = bio,
                                style = MaterialTheme.typography.bodyMedium,
                                color = c.textPrimary,
                            )
                        }

                        // Action Button / Status Check
                        if (guestState.myProfile?.publicId != entry.publicId) {
                            // The viewer's own card gets no action. When myProfile is null the
                            // comparison is always unequal, so every card shows one. find returns
                            // the first connection with this alumni whose status is "accepted" or
                            // "pending"; any other status is ignored, and the Connect button shows
                            // instead.
                            val existingConn = guestState.community.connections.find {
                                it.counterpart.alumniUlid == entry.publicId && (it.status == "accepted" || it.status == "pending")
                            }

                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // There are three outcomes: an accepted connection shows a
                                // Connected badge, a pending one shows its direction, and
                                // everything else shows a Connect button.
                                if (existingConn?.status == "accepted") {
                                    Surface(
                                        shape = RoundedCornerShape(8.dp),
                                        color = c.successContainer,
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        ) {
                                            Icon(
                                                Icons.Default.CheckCircle,
                                                contentDescription = null,
                                                modifier = Modifier.size(13.dp),
                                                tint = c.successGreen,
                                            )
                                            Text(
                                                text = if (strings.isBn) "কানেক্টেড" else "Connected",
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Bold,
                                                color = c.successGreen,
                                            )
                                        }
                                    }
                                } else if (existingConn?.status == "pending") {
                                    Surface(
                                        shape = RoundedCornerShape(8.dp),
                                        color = c.tealContainer,
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        ) {
                                            Icon(
                                                Icons.Default.HourglassEmpty,
                                                contentDescription = null,
                                                modifier = Modifier.size(13.dp),
                                                tint = c.tealAccent,
                                            )
                                            Text(
                                                text = if (strings.isBn) {
                                                    // existingConn cannot be null here because its
                                                    // status matched. inbound picks the wording for a
                                                    // request received rather than one sent.
                                                    if (existingConn.inbound) "গ্রহণযোগ্য: রিকোয়েস্ট" else "পেন্ডিং: রিকোয়েস্ট"
                                                } else {
                                                    if (existingConn.inbound) "Inbound Request" else "Request Pending"
                                                },
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Bold,
                                                color = c.tealAccent,
                                            )
                                        }
                                    }
                                } else {
                                    // Only passes the entry's publicId. The button turns into a
                                    // pending badge once guestState.community.connections contains
                                    // a matching pending entry.
                                    OutlinedButton(
                                        onClick = { onRequestConnection(entry.publicId) },
                                    ) {
                                        Icon(Icons.Default.PersonAdd, contentDescription = null, modifier = Modifier.size(15.dp))
                                        Spacer(modifier = Modifier.width(6.dp))
                                        Text(if (strings.isBn) "কানেক্ট করুন" else "Connect", style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Shown only while more pages exist, and it asks for the next page number. Example: on
            // page 2 of 5 it requests page 3; on page 5 of 5 it is hidden. It is disabled during a
            // load so that one page is not requested twice.
            if (guestState.directoryPage < guestState.directoryLastPage) {
                OutlinedButton(
                    onClick = { onLoadMore(guestState.directoryPage + 1) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !guestState.isLoadingDirectory,
                ) {
                    Text(strings.loadMoreLabel)
                }
            }
        }

        // Bottom spacing so the last card or the load-more button does not touch the scroll edge.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

// Read and write helpers for the screen's delegated state values, the save and
// load-more callbacks, and the centred loading indicator.

private fun readShowProfileDialog(s: MutableState<Boolean>) = s.value

private fun writeShowProfileDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }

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
    onSaveProfile(req) { writeShowProfileDialog(showProfileDialog, false) }
}

private fun readShowAdvancedFilters(s: MutableState<Boolean>) = s.value

private fun writeShowAdvancedFilters(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun requestNextPage(onLoadMore: (Int) -> Unit, guestState: GuestUiState) {
    onLoadMore(guestState.directoryPage + 1)
}

/**
 * Full-width row that centres a spinner with 24dp of padding; used for the first directory load.
 */
@Composable
private fun CenteredLoadingIndicator() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(color = rvColors().tealPrimary)
    }
}

// Part of the alumni directory screen: the profile privacy dialog, which holds the editable
// form state, validates it and saves it.
@Composable
private fun MyProfilePrivacyDialog(
    session: StoredAuthSession, profile: AlumniProfileSummaryDto?, batches: List<BatchSummaryDto>,
    isSaving: Boolean, strings: AppStrings, onDismiss: () -> Unit,
    onSubmit: (UpsertAlumniRequestDto) -> Unit, onUploadPortrait: (ByteArray, String, String) -> Unit
) {
    // b is the Bengali flag for the section titles; scope runs the portrait upload outside
    // composition.
    val b = strings.isBn; val colors = rvColors(); val context = LocalContext.current; val scope = rememberCoroutineScope()
    // Every form field is keyed on profile. When a different profile object arrives, for example
    // after onOpenProfile finishes loading, all fields reset and unsaved edits are lost. Until
    // then, name, phone and email come from the session.
    val fullName = remember(profile) { mutableStateOf(profile?.fullName ?: session.userFullName) }
    val phone = remember(profile) { mutableStateOf(profile?.phoneNormalized ?: session.userPhoneNormalized.orEmpty()) }
    val email = remember(profile) { mutableStateOf(profile?.email ?: session.userEmail.orEmpty()) }
    val batchUlid = remember(profile) { mutableStateOf(profile?.batch?.publicId) }
    val profession = remember(profile) { mutableStateOf(profile?.profession ?: "") }
    val organization = remember(profile) { mutableStateOf(profile?.organization ?: "") }
    val city = remember(profile) { mutableStateOf(profile?.currentCity ?: "") }
    // With no profile, the country starts as "Bangladesh"; an existing profile's null country also
    // falls back to it.
    val country = remember(profile) { mutableStateOf(profile?.currentCountry ?: "Bangladesh") }
    val bloodGroup = remember(profile) { mutableStateOf(profile?.bloodGroup) }
    val emergencyPhone = remember(profile) { mutableStateOf(profile?.emergencyContactPhone ?: "") }
    val tShirtSize = remember(profile) { mutableStateOf(profile?.tShirtSize) }
    val bioBn = remember(profile) { mutableStateOf(profile?.bioBn ?: "") }
    val bioEn = remember(profile) { mutableStateOf(profile?.bioEn ?: "") }
    // These defaults use the same codes as the chips in VisibilitySelectorRow, so each row opens
    // with one chip selected: members-only for the directory, private for the blood group and the
    // emergency contact.
    val dirVisibility = remember(profile) { mutableStateOf(profile?.directoryVisibility ?: "institution_members") }
    val bloodVisibility = remember(profile) { mutableStateOf(profile?.bloodGroupVisibility ?: "private") }
    val emergencyVisibility = remember(profile) { mutableStateOf(profile?.emergencyContactVisibility ?: "private") }
    // Not keyed on profile, so an error message stays visible through a profile reload. Edits to
    // the name or the phone clear it.
    val localError = remember { mutableStateOf<String?>(null) }

    // A null uri means the user cancelled the picker, and nothing happens. Otherwise the whole
    // file is read into memory and passed to onUploadPortrait right away, separately from the Save
    // button.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            scope.launch {
                try {
                    val resolver = context.contentResolver
                    // Falls back to "image/jpeg" when the resolver reports no type. The file name
                    // sent is always "portrait.jpeg" whatever the type.
                    val mimeType = resolver.getType(uri) ?: "image/jpeg"
                    // If the stream cannot be opened, the coroutine ends without uploading
                    // anything.
                    val rawBytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@launch
                    onUploadPortrait(rawBytes, "portrait.jpeg", mimeType)
                } catch (_: Exception) {}
            }
        }
    }

    // Recomputed only when the phone text changes. A null result means the text does not
    // normalize, and the phone field then shows no supporting line.
    val normalizedPhonePreview = remember(phone.value) { BdPhoneNormalizer.tryNormalize(phone.value) }

    // The arguments are the title, the session name as subtitle, the close label, the dismiss
    // handler, a footer of buttons, and then the scrolling content. In the footer, Cancel takes
    // one share of the width and Save takes two.
    RenvovexModalSheet(strings.myProfileTitle, session.userFullName, strings.closeLabel, onDismiss, {
        OutlinedButton(onDismiss, Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) { Text(cancelLabel(strings)) }
        // Validates synchronously. On failure it sets localError and sends nothing; on success it
        // hands the request to onSubmit. Save is disabled while isSaving, and its label switches
        // to the loading text.
        Button({
            saveProfile(strings, onSubmit, fullName, localError, phone, email, batchUlid, profession, organization, city, country, bloodGroup, emergencyPhone, tShirtSize, bioBn, bioEn, dirVisibility, bloodVisibility, emergencyVisibility)
        }, modifier = Modifier.weight(2f), enabled = !isSaving, colors = ButtonDefaults.buttonColors(containerColor = colors.tealPrimary), shape = RoundedCornerShape(12.dp)) { Text(saveLabel(isSaving, strings)) }
    }) {
        // Four section cards, each given the states it edits. Every section writes straight into
        // the shared MutableState objects that saveProfile later reads.
        RenvovexSectionCard(title = if (b) "পরিচয় ও যোগাযোগ" else "Identity & Contact", leadingIcon = Icons.Default.Person) {
            identitySection(fullName, phone, normalizedPhonePreview, strings, email, batches, batchUlid, isSaving, imagePicker, localError)
        }
        RenvovexSectionCard(title = if (b) "পেশা ও অবস্থান" else "Career & Location", leadingIcon = Icons.Default.Work) {
            careerSection(profession, organization, strings, city, country)
        }
        RenvovexSectionCard(title = if (b) "টি-শার্ট, ব্লাড গ্রুপ ও বায়ো" else "T-Shirt, Blood Group & Bio", leadingIcon = Icons.Default.Badge) {
            tshirtSection(strings, emergencyPhone, bioBn, bioEn, bloodGroup, tShirtSize)
        }
        RenvovexSectionCard(title = strings.privacySectionTitle, leadingIcon = Icons.Default.Lock) {
            privacySection(strings, dirVisibility, bloodVisibility, emergencyVisibility)
        }
        // The error box is added at the bottom of the sheet only while localError holds a message.
        localError.value?.let { err -> Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = colors.errorContainer) { errorMessage(err) } }
    }
}

/**
 * Checks the name before the phone, so only the first problem is reported. Only the phone is
 * turned from blank into null; every other field is passed exactly as held, including empty
 * strings, and GuestRepository decides what they mean. The raw phone text is sent, not the
 * normalized preview.
 */
private fun saveProfile(
    strings: AppStrings, onSave: (UpsertAlumniRequestDto) -> Unit,
    fullName: MutableState<String>, localError: MutableState<String?>,
    phone: MutableState<String>, email: MutableState<String>, batchUlid: MutableState<String?>,
    profession: MutableState<String>, organization: MutableState<String>,
    city: MutableState<String>, country: MutableState<String>,
    bloodGroup: MutableState<String?>, emergencyPhone: MutableState<String>,
    tShirtSize: MutableState<String?>, bioBn: MutableState<String>, bioEn: MutableState<String>,
    dirVisibility: MutableState<String>, bloodVisibility: MutableState<String>, emergencyVisibility: MutableState<String>
) {
    // isBlank also rejects a name made only of spaces.
    if (fullName.value.isBlank()) { localError.value = strings.fullNameRequiredError; return }
    val phoneRaw = phone.value
    // An empty phone is allowed and sent as null. Any non-blank text must pass BdPhoneNormalizer.
    // Example: "" passes and is sent as null, while "abc" sets invalidBdPhoneError.
    if (phoneRaw.isNotBlank() && BdPhoneNormalizer.tryNormalize(phoneRaw) == null) {
        localError.value = strings.invalidBdPhoneError; return
    }
    // All arguments are positional, and many are Strings, so their order must match
    // buildAlumniUpdateRequest's parameters; swapped fields would still compile.
    val request = GuestRepository.buildAlumniUpdateRequest(
        fullName.value, phoneRaw.ifBlank { null }, email.value, batchUlid.value,
        profession.value, organization.value, city.value, country.value,
        bloodGroup.value, emergencyPhone.value, tShirtSize.value,
        bioBn.value, bioEn.value, dirVisibility.value,
        bloodVisibility.value, emergencyVisibility.value
    )
    onSave(request)
}

private fun readFullName(state: MutableState<String>): String = state.value

private fun writeFullName(state: MutableState<String>, value: String) { state.value = value }

private fun readPhone(state: MutableState<String>): String = state.value

private fun writePhone(state: MutableState<String>, value: String) { state.value = value }

private fun readEmail(state: MutableState<String>): String = state.value

private fun writeEmail(state: MutableState<String>, value: String) { state.value = value }

private fun readBatchUlid(state: MutableState<String>): String = state.value

private fun writeBatchUlid(state: MutableState<String>, value: String) { state.value = value }

private fun readProfession(state: MutableState<String>): String = state.value

private fun writeProfession(state: MutableState<String>, value: String) { state.value = value }

private fun readOrganization(state: MutableState<String>): String = state.value

private fun writeOrganization(state: MutableState<String>, value: String) { state.value = value }

private fun readCity(state: MutableState<String>): String = state.value

private fun writeCity(state: MutableState<String>, value: String) { state.value = value }

private fun readCountry(state: MutableState<String>): String = state.value

private fun writeCountry(state: MutableState<String>, value: String) { state.value = value }

private fun readBloodGroup(state: MutableState<String>): String = state.value

private fun writeBloodGroup(state: MutableState<String>, value: String) { state.value = value }

private fun readEmergencyPhone(state: MutableState<String>): String = state.value

private fun writeEmergencyPhone(state: MutableState<String>, value: String) { state.value = value }

private fun readTShirtSize(state: MutableState<String>): String = state.value

private fun writeTShirtSize(state: MutableState<String>, value: String) { state.value = value }

private fun readBioBn(state: MutableState<String>): String = state.value

private fun writeBioBn(state: MutableState<String>, value: String) { state.value = value }

private fun readBioEn(state: MutableState<String>): String = state.value

private fun writeBioEn(state: MutableState<String>, value: String) { state.value = value }

private fun readDirVisibility(state: MutableState<String>): String = state.value

private fun writeDirVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readBloodVisibility(state: MutableState<String>): String = state.value

private fun writeBloodVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readEmergencyVisibility(state: MutableState<String>): String = state.value

private fun writeEmergencyVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readLocalError(state: MutableState<String>): String = state.value

private fun writeLocalError(state: MutableState<String>, value: String) { state.value = value }

// Handles the portrait picker result: a cancelled pick (null uri) does nothing.
private fun portraitPickerResult(scope: CoroutineScope, context: Context, onUploadPortrait: (ByteArray, String, (Result<Unit>) -> Unit) -> Unit, uri: Uri?) {
    if (uri != null) scope.launch {
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: return@launch
        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        onUploadPortrait(bytes, mimeType) { }
    }
}

/**
 * Offers four fixed visibility codes with labels from strings. selected is compared to the exact
 * code, so a stored value outside these four leaves no chip selected. Tapping a selected chip
 * selects it again and never clears the value.
 */
@Composable
private fun VisibilitySelectorRow(
    label: String,
    selected: String,
    strings: AppStrings,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            listOf(
                "private" to strings.visPrivate,
                "institution_members" to strings.visMembers,
                "connections_only" to strings.visConnections,
                "public" to strings.visPublic,
            ).forEach { (code, text) ->
                FilterChip(selected = selected == code, onClick = { onSelect(code) }, label = { Text(text) })
            }
        }
    }
}

/**
 * Composable wrapper that only returns the cancel text.
 */
@Composable
private fun cancelLabel(strings: AppStrings): String = strings.cancelLabel

/**
 * While a save is in flight, the button shows the loading text in place of the save label.
 */
@Composable
private fun saveLabel(isSaving: Boolean, strings: AppStrings): String =
    if (isSaving) strings.loadingLabel else strings.saveProfileButton

/**
 * Error text for the sheet's error box, with padding and the palette's error colour.
 */
@Composable
private fun errorMessage(err: String) {
    Text(err, Modifier.padding(12.dp), color = rvColors().errorRed, style = MaterialTheme.typography.bodySmall)
}

/**
 * Binds a field directly to a MutableState, so every keystroke is written into the form state. It
 * is single-line unless the caller passes false, as the two bio fields do.
 */
@Composable
private fun profileField(value: MutableState<String>, label: String, singleLine: Boolean = true) {
    OutlinedTextField(value.value, { value.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = singleLine)
}

/**
 * The portrait button is disabled during a save and uploads at once through the picker,
 * independent of the form request. Editing the name or the phone clears localError, but editing
 * the email does not.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun identitySection(
    fullName: MutableState<String>, phone: MutableState<String>, normalizedPhonePreview: String?,
    strings: AppStrings, email: MutableState<String>, batches: List<BatchSummaryDto>,
    batchUlid: MutableState<String?>, isSaving: Boolean,
    imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, localError: MutableState<String?>,
) {
    OutlinedButton(
        onClick = { imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
        enabled = !isSaving,
    ) { Text(strings.uploadPortraitButton) }
    OutlinedTextField(
        fullName.value, { fullName.value = it; localError.value = null }, Modifier.fillMaxWidth(),
        label = { Text(strings.fullNameLabel) }, singleLine = true,
    )
    OutlinedTextField(
        phone.value, { phone.value = it; localError.value = null }, Modifier.fillMaxWidth(),
        label = { Text(strings.phoneLabel) }, singleLine = true,
        supportingText = normalizedPhonePreview?.let { { Text("${strings.phoneNormalizedHint} $it") } },
    )
    profileField(email, strings.contactEmailOptional)
    // Batch chips set batchUlid to the tapped batch's id, and tapping the selected chip keeps it.
    // With no batches loaded the chips are hidden, but the profile's current batch id is still
    // sent.
    if (batches.isNotEmpty()) {
        Text(strings.selectBatchLabel, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            batches.forEach { bt ->
                FilterChip(
                    selected = batchUlid.value == bt.publicId,
                    onClick = { batchUlid.value = bt.publicId },
                    label = { Text(if (strings.isBn) bt.nameBn else bt.nameEn) },
                )
            }
        }
    }
}

/**
 * Four free-text fields with no validation; saveProfile sends their text unchanged.
 */
@Composable
private fun careerSection(
    profession: MutableState<String>, organization: MutableState<String>, strings: AppStrings,
    city: MutableState<String>, country: MutableState<String>,
) {
    profileField(profession, strings.professionLabel)
    profileField(organization, strings.organizationLabel)
    profileField(city, strings.cityLabel)
    profileField(country, strings.countryLabel)
}

/**
 * The six T-shirt sizes and the shared blood groups are single-choice chips that cannot be cleared
 * once one is set. A stored value outside a list selects no chip but is still sent unchanged.
 * Unlike the main phone, the emergency phone gets no normalization or check before saving.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun tshirtSection(
    strings: AppStrings, emergencyPhone: MutableState<String>, bioBn: MutableState<String>,
    bioEn: MutableState<String>, bloodGroup: MutableState<String?>, tShirtSize: MutableState<String?>,
) {
    Text(strings.tShirtLabel, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("XS", "S", "M", "L", "XL", "XXL").forEach { size ->
            FilterChip(selected = tShirtSize.value == size, onClick = { tShirtSize.value = size }, label = { Text(size) })
        }
    }
    Text(strings.bloodGroupLabel, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        BLOOD_GROUPS.forEach { bg ->
            FilterChip(selected = bloodGroup.value == bg, onClick = { bloodGroup.value = bg }, label = { Text(bg) })
        }
    }
    profileField(emergencyPhone, strings.emergencyContactLabel)
    profileField(bioBn, strings.bioBnLabel, singleLine = false)
    profileField(bioEn, strings.bioEnLabel, singleLine = false)
}

/**
 * Three visibility rows, each writing only its own state; what each row offers is decided by
 * VisibilitySelectorRow's four codes.
 */
@Composable
private fun privacySection(
    strings: AppStrings, dirVisibility: MutableState<String>,
    bloodVisibility: MutableState<String>, emergencyVisibility: MutableState<String>,
) {
    Text(strings.privacyDefaultHint, style = MaterialTheme.typography.bodySmall, color = rvColors().textMuted)
    VisibilitySelectorRow(strings.directoryVisibilityLabel, dirVisibility.value, strings) { dirVisibility.value = it }
    VisibilitySelectorRow(strings.bloodVisibilityLabel, bloodVisibility.value, strings) { bloodVisibility.value = it }
    VisibilitySelectorRow(strings.emergencyVisibilityLabel, emergencyVisibility.value, strings) { emergencyVisibility.value = it }
}
