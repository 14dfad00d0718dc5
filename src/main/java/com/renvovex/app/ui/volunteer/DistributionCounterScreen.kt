/*
 * Renders a volunteer's handover counter: a header with the running distributed total, then, only
 * while snapshot meta exists and is not past its expiry, item chips, an attendee lookup field, the
 * found attendee's card with a distribute button, and a summary of the last outcome. Only the
 * chosen item and the lookup text are local state. Lookups and handovers leave through
 * onLookupAttendee and onDistributeItem, while the attendee, per-item counts and outcome come back
 * in as parameters. The eligibility checks here only enable or disable the button.
 */
package com.renvovex.app.ui.volunteer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.data.DistributionOutcome
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * বিতরণ কাউন্টারের স্ক্রীন।
 *
 * নিয়ম:
 *  - শুধু registration_status = 'paid' **এবং** attendance_status != 'cancelled'
 *    অ্যাটেন্ডি-কে আইটেম দেওয়া যাবে।
 *  - প্রতিটি আইটেম অ্যাটেন্ডি-প্রতি maxPerAttendee-এর ভেতরে থাকতে হবে।
 */
@Composable
fun DistributionCounterScreen(
    strings: AppStrings,
    snapshotMeta: EventSnapshotMetaEntity?,
    items: List<DistributionItemEntity>,
    totalDistributedCount: Int,
    selectedAttendee: OfflineAttendeeEntity?,
    attendeeItemCounts: Map<String, Int>,
    lastOutcome: DistributionOutcome?,
    onLookupAttendee: (String) -> Unit,
    onDistributeItem: (DistributionItemEntity) -> Unit
) {
    // Survives recomposition through remember and changes only by a chip click or the
    // LaunchedEffect below.
    var selectedItem by remember { mutableStateOf<DistributionItemEntity?>(null) }
    // Typing only updates this text, and no lookup runs until the find button is pressed.
    var lookupText by remember { mutableStateOf("") }

    // The effect restarts whenever the items list changes, and an empty list sets selectedItem to
    // null, which later keeps the distribute button disabled.
    LaunchedEffect(items) {
        // The first item is picked only while nothing is selected. A choice already made is kept
        // when the item list changes, as the new list's item of that code; a removed one gives way
        // to the first.
        selectedItem = items.firstOrNull { it.code == selectedItem?.code } ?: items.firstOrNull()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(strings.distributeTitle, style = MaterialTheme.typography.titleMedium)
            Surface(shape = RoundedCornerShape(10.dp), color = rvColors().tealContainer) {
                Text(
                    text = "${strings.totalDistributedLabel}: $totalDistributedCount",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = rvColors().tealDark,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // The device clock is read during composition, so expiry is noticed only when something
        // else recomposes the screen, for example when expiresAtEpochMs is 1000 and the clock
        // reads 1001, the snapshot counts as expired.
        val isExpired = snapshotMeta != null && System.currentTimeMillis() > snapshotMeta.expiresAtEpochMs

        // A missing snapshot shows noSnapshotHint and an expired one shows snapshotExpiredWarning;
        // both end the column early.
        if (snapshotMeta == null || isExpired) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = rvColors().warningContainer) {
                Text(
                    if (isExpired) strings.snapshotExpiredWarning else strings.noSnapshotHint,
                    modifier = Modifier.padding(12.dp),
                    color = rvColors().warningAmber
                )
            }
            // Leaving the Column lambda here hides the chips, lookup, attendee card and
            // last-outcome summary, leaving only the header and warning.
            return@Column
        }

        Text(strings.selectItemLabel, style = MaterialTheme.typography.labelLarge)
        // Selection is matched by code, so a chip stays selected even when the list holds a new
        // instance of the same item.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items.forEach { item ->
                FilterChip(
                    selected = selectedItem?.code == item.code,
                    onClick = { selectedItem = item },
                    label = { ItemDisplayName(strings, item) }
                )
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = lookupText,
                onValueChange = { lookupText = it },
                label = { Text(strings.searchPlaceholder) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            // The text is passed as typed, untrimmed and possibly empty.
            OutlinedButton(onClick = { onLookupAttendee(lookupText) }, modifier = Modifier.height(54.dp)) { Text(strings.findLabel) }
        }

        if (selectedAttendee != null) {
            val currentItem = selectedItem
            // Counts are keyed by item code, so with no item selected the null key finds nothing
            // and the count is 0.
            val currentCount = attendeeItemCounts[currentItem?.code] ?: 0
            // With a count of 2 and maxPerAttendee 2, atLimit is true; with no item the fallback
            // max of 1 is never used for enabling, since currentItem is then null anyway.
            val max = currentItem?.maxPerAttendee ?: 1
            val atLimit = currentCount >= max
            // Both status checks are exact, case-sensitive string comparisons against "paid" and
            // "cancelled".
            val registeredPaid = selectedAttendee.registrationStatus == "paid"
            val notCancelled = selectedAttendee.attendanceStatus != "cancelled"
            // All four conditions must hold: an item chosen, below its limit, paid registration
            // and attendance not cancelled.
            val canDistribute = currentItem != null && !atLimit && registeredPaid && notCancelled

            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(selectedAttendee.fullName, style = MaterialTheme.typography.titleMedium)
                    // A null T-shirt size shows as "-".
                    Text("${selectedAttendee.registrationNumber} • ${selectedAttendee.contactPhoneNormalized} • ${strings.tShirtLabel}: ${selectedAttendee.tShirtSize ?: "-"}", style = MaterialTheme.typography.bodyMedium)
                    // A null food preference shows as "standard", while the status shown is the
                    // raw registration status string.
                    Text("${strings.foodLabel}: ${selectedAttendee.foodPreference ?: "standard"} • ${strings.statusLabel}: ${selectedAttendee.registrationStatus}", color = rvColors().textMuted, style = MaterialTheme.typography.labelSmall)

                    // অ্যাটেন্ডির ইতোমধ্যেই দেওয়া আইটেমগুলির ট্যাগ
                    if (attendeeItemCounts.isNotEmpty()) {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Every code in the map is tagged, not only the selected item, and the
                            // raw code is shown rather than the localized title.
                            attendeeItemCounts.forEach { (code, count) ->
                                Surface(shape = RoundedCornerShape(6.dp), color = rvColors().tealContainer) {
                                    Text(
                                        "$code x$count",
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                        color = rvColors().tealDarker
                                    )
                                }
                            }
                        }
                    }

                    // সীমা-অতিক্রম সতর্কতা
                    if (atLimit && currentItem != null) {
                        // Shows the count against the limit, for example 3/3 when three of a
                        // three-per-attendee item are already handed over.
                        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = rvColors().warningContainer) {
                            Text(
                                "${strings.limitReachedWarning} ($currentCount/$max)",
                                modifier = Modifier.padding(10.dp),
                                color = rvColors().warningAmber,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(Modifier.height(4.dp))
                    // The click uses the item captured in this composition; the screen never bumps
                    // counts itself, so the new count must arrive through attendeeItemCounts.
                    Button(
                        onClick = { currentItem?.let { onDistributeItem(it) } },
                        enabled = canDistribute,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary)
                    ) {
                        DistributeButtonLabel(strings)
                    }
                }
            }
        }

        // সাম্প্রতিক ফলাফল / সারাংশ
        if (lastOutcome != null) {
            // Only a Recorded outcome counts as success; LimitReached gets the warning colors.
            val isSuccess = lastOutcome is DistributionOutcome.Recorded
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = if (isSuccess) rvColors().successContainer else rvColors().warningContainer
            ) {
                // The summary uses the outcome's own item and counts, so it can name a different
                // item than the chip now selected.
                val summary = when (lastOutcome) {
                    is DistributionOutcome.Recorded -> {
                        // The title language follows strings.isBn, the same choice the chips make.
                        val itemLabel = if (strings.isBn) lastOutcome.item.titleBn else lastOutcome.item.titleEn
                        "${strings.handedSummaryPrefix}: $itemLabel -> ${lastOutcome.attendee.fullName} (${lastOutcome.newCount}/${lastOutcome.item.maxPerAttendee})"
                    }
                    is DistributionOutcome.LimitReached -> {
                        val itemLabel = if (strings.isBn) lastOutcome.item.titleBn else lastOutcome.item.titleEn
                        "${strings.limitReachedWarning} ($itemLabel: ${lastOutcome.currentCount}/${lastOutcome.item.maxPerAttendee})"
                    }
                }
                // Text color follows the same success or warning split as the surface behind it.
                Text(summary, modifier = Modifier.padding(12.dp), color = if (isSuccess) rvColors().successGreen else rvColors().warningAmber, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The chip label is the localized title followed by maxLabel and maxPerAttendee in parentheses.
 */
@Composable
private fun ItemDisplayName(strings: AppStrings, item: DistributionItemEntity) =
    Text("${if (strings.isBn) item.titleBn else item.titleEn} (${strings.maxLabel} ${item.maxPerAttendee})")

/**
 * Holds the distribute button's label text, confirmHandoverButton.
 */
@Composable
private fun DistributeButtonLabel(strings: AppStrings) = Text(strings.confirmHandoverButton)
