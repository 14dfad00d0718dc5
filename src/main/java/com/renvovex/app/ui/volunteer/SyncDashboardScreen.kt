/*
 * Stateless Compose screen for the volunteer sync tab: it shows event selection and snapshot
 * download, the cached snapshot's status, queue counts with a sync button, and one row per pending
 * operation. All data arrives as parameters and every action leaves through a callback, so the
 * caller owns the state and must feed updated values back in. The one shared value is
 * eventUlidInput: the event chips and the manual text field both write it through
 * onEventUlidChange, and the download button reads it. The only local state is the toggle that
 * shows or hides the manual ULID field.
 */
package com.renvovex.app.ui.volunteer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.data.EventSummaryDto
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.ui.text.font.FontWeight
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.data.SyncRunSummary
import com.renvovex.app.ui.components.renvovexInputShape
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.RenvovexSectionCard
import com.renvovex.app.ui.rvColors

/**
 * Card for choosing an event and downloading its offline snapshot. It is called from an item block
 * of SyncDashboardScreen, and every input is passed through from that screen's parameters.
 */
@Composable
private fun LazyItemScope.EventSelectionItem(
    strings: AppStrings,
    availableEvents: List<EventSummaryDto>,
    onLoadEvents: () -> Unit,
    isBusySnapshot: Boolean,
    eventUlidInput: String,
    onDownloadSnapshot: (String) -> Unit,
    onEventUlidChange: (String) -> Unit
) {
    // Uses remember rather than rememberSaveable, so the field goes back to hidden when this lazy
    // item leaves composition, for example when it scrolls far off screen.
    var showManualUlid by remember { mutableStateOf(false) }

    RenvovexSectionCard(
        title = if (strings.isBn) "ইভেন্ট নির্বাচন ও অফলাইন ডাউনলোড" else "Event Selection & Offline Cache",
        icon = Icons.Default.Event
    ) {
        // ── Server event list chips ─────────────────────────────────
        if (availableEvents.isEmpty()) {
            // No events loaded yet: offer to load them
            androidx.compose.material3.OutlinedButton(
                onClick = onLoadEvents,
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
            ) {
                // Shown only while availableEvents is empty, so it disappears once the caller
                // supplies a non-empty list.
                FetchEventsButtonLabel(strings)
            }
        } else {
            // FlowRow wraps the chips onto further lines, so a long event list grows the card's
            // height instead of scrolling sideways.
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)
            ) {
                // At most one chip appears selected, the one whose publicId equals the current
                // input. A hand-typed ULID that matches no event leaves every chip unselected.
                EventChips(availableEvents,eventUlidInput,onEventUlidChange,strings)
            }
        }

        // ── Manual ULID toggle ──────────────────────────────────────
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showManualUlid = !showManualUlid }
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                if (strings.isBn) "ম্যানুয়াল ইভেন্ট আইডি (ULID)" else "Manual Event ID (ULID)",
                color = rvColors().tealPrimary,
                style = MaterialTheme.typography.labelSmall
            )
            Icon(
                imageVector = if (showManualUlid) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = rvColors().tealPrimary
            )
        }

        // Hiding the field does not clear eventUlidInput. A value typed earlier still drives the
        // download button while the field is collapsed.
        AnimatedVisibility(visible = showManualUlid) {
            ManualEventUlidField(eventUlidInput,onEventUlidChange,strings)
        }

        // Enabled only when no snapshot download is in progress and the input has a non-space
        // character, so whitespace-only input keeps it disabled. The raw input, untrimmed, goes to
        // onDownloadSnapshot.
        Button(
            onClick = { onDownloadSnapshot(eventUlidInput) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBusySnapshot && eventUlidInput.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary)
        ) {
            // The label switches to the loading text while isBusySnapshot is true.
            DownloadSnapshotButtonLabel(isBusySnapshot,strings)
        }
    }
}

/** Volunteer sync tab: pick and download the event snapshot, see its status, sync the queue. */
@Composable
fun SyncDashboardScreen(
    strings: AppStrings,
    snapshotMeta: EventSnapshotMetaEntity?,
    availableEvents: List<EventSummaryDto>,
    eventUlidInput: String,
    isBusySnapshot: Boolean,
    isSyncingNow: Boolean,
    counts: List<Pair<String, Int>>,
    allOperations: List<PendingSyncOperationEntity>,
    lastSyncSummary: SyncRunSummary?,
    onLoadEvents: () -> Unit,
    onDownloadSnapshot: (String) -> Unit,
    onEventUlidChange: (String) -> Unit,
    onSyncNow: () -> Unit,
    onClearExpired: () -> Unit,
) {
    // Four fixed items come first (title, event card, snapshot status, sync controls), then one
    // row for each operation.
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Text(strings.syncTitle, style = MaterialTheme.typography.titleMedium) }
        item { EventSelectionItem(strings, availableEvents, onLoadEvents, isBusySnapshot, eventUlidInput, onDownloadSnapshot, onEventUlidChange) }
        item {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = rvColors().tealContainer) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (snapshotMeta == null) {
                        Text(strings.noSnapshotHint, color = rvColors().warningAmber)
                    } else {
                        // Compares the wall clock against the stored expiry on each recomposition,
                        // so the status can lag until something recomposes. The comparison is
                        // strict: with expiresAtEpochMs = 1000, a clock of 1000 still counts as
                        // valid and 1001 counts as expired.
                        val expired = System.currentTimeMillis() > snapshotMeta.expiresAtEpochMs
                        Text(if (strings.isBn) snapshotMeta.eventTitleBn else snapshotMeta.eventTitleEn, fontWeight = FontWeight.Bold)
                        // The + binds to the whole if expression. The expired suffix is appended
                        // after the ISO timestamp, and nothing is appended while the snapshot is
                        // valid.
                        Text("${strings.expiresAtLabel}: ${snapshotMeta.expiresAtIso}" + if (expired) " • ${strings.snapshotExpiredLabel}" else "")
                        Text("${strings.keyVersionLabel} v${snapshotMeta.qrSigningKeyVersion}", style = MaterialTheme.typography.labelSmall)
                        // A single expired flag picks both the hint text and its colour, so the
                        // amber warning and the "requires fresh snapshot" text always appear
                        // together.
                        Text(if (expired) strings.requiresFreshSnapshotHint else strings.offlineVaultReadyBadge, color = if (expired) rvColors().warningAmber else rvColors().successGreen)
                    }
                    // Shown whether or not a snapshot exists or has expired. The decision about
                    // what counts as expired is left to the caller's onClearExpired.
                    OutlinedButton(onClick = onClearExpired, modifier = Modifier.fillMaxWidth()) { Text(strings.clearExpiredButton) }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Pairs are shown in list order with no merging, so a label that appears twice
                    // gets two separate badges.
                    counts.forEach { (label, count) ->
                        Surface(shape = RoundedCornerShape(8.dp), color = rvColors().surfaceBg) { Text("$label: $count", Modifier.padding(8.dp)) }
                    }
                }
                // Disabled while isSyncingNow is true, which blocks a second sync from starting
                // from this screen until the caller clears the flag.
                Button(onClick = onSyncNow, enabled = !isSyncingNow, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isSyncingNow) strings.loadingLabel else strings.syncNowButton)
                }
                lastSyncSummary?.let {
                    // A non-null errorMessage replaces the whole counts line. A failed run
                    // therefore shows only its error, not partial synced, conflict or rejected
                    // counts.
                    Text(it.errorMessage ?: "${strings.syncedLabel} ${it.syncedCount} • ${strings.conflictLabel} ${it.conflictCount} • ${strings.rejectedLabel} ${it.rejectedCount}", color = rvColors().textMuted)
                }
            }
        }
        // Rows are keyed by operationUuid, so each row keeps its identity when the list changes.
        // Compose rejects duplicate keys, so every operationUuid in the list must be unique.
        items(allOperations, key = { it.operationUuid }) { op ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.weight(1f)) {
                    Text(op.operationType, fontWeight = FontWeight.SemiBold)
                    // The error text is appended after a bullet separator only when errorMessage
                    // is non-null. Otherwise only the timestamp is shown.
                    Text(op.localTimestampIso + (op.errorMessage?.let { " • $it" } ?: ""), style = MaterialTheme.typography.labelSmall, color = rvColors().textMuted)
                }
                // Only the exact lowercase status "synced" is coloured green. Every other value,
                // including different capitalisation, is coloured amber.
                Text(op.syncStatus, color = if (op.syncStatus == "synced") rvColors().successGreen else rvColors().warningAmber)
            }
        }
    }
}

@Composable
private fun FetchEventsButtonLabel(strings: AppStrings) = Text(strings.fetchEventsButton)

@Composable
private fun EventChips(availableEvents: List<EventSummaryDto>, eventUlidInput: String, onEventUlidChange: (String) -> Unit, strings: AppStrings) {
    // One FilterChip per event. Clicking a chip replaces the current input with that event's
    // publicId, which also overwrites anything typed in the manual field.
    availableEvents.forEach { ev ->
        FilterChip(
            selected = ev.publicId == eventUlidInput,
            onClick = { onEventUlidChange(ev.publicId) },
            label = { Text(if (strings.isBn) ev.titleBn else ev.titleEn) },
        )
    }
}

/**
 * Each keystroke goes straight to onEventUlidChange with no trimming or format check, so the
 * caller's value is exactly what the user typed.
 */
@Composable
private fun ManualEventUlidField(eventUlidInput: String, onEventUlidChange: (String) -> Unit, strings: AppStrings) = OutlinedTextField(
    value = eventUlidInput,
    onValueChange = onEventUlidChange,
    label = { Text(strings.eventUlidLabel) },
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
    shape = renvovexInputShape,
)

/**
 * Mirrors the busy flag that disables the download button, so the loading text shows exactly while
 * the button is disabled for a running download.
 */
@Composable
private fun DownloadSnapshotButtonLabel(isBusySnapshot: Boolean, strings: AppStrings) =
    Text(if (isBusySnapshot) strings.loadingLabel else strings.downloadSnapshotButton)
