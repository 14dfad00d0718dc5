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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.RenvovexSectionCard
import com.renvovex.app.ui.rvColors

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
    // Plain remember, not rememberSaveable: the toggle returns to collapsed whenever this lazy
    // item leaves composition, such as when it is scrolled off screen or on a configuration
    // change.
    var showManualUlid by remember { mutableStateOf(false) }

    // The load button shows only while availableEvents is empty. Once events arrive, the chips
    // replace it, and this card offers no way to reload.
    RenvovexSectionCard(
        title = if (strings.isBn()) "ইভেন্ট নির্বাচন ও অফলাইন ডাউনলোড" else "Event Selection & Offline Cache",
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
                outlinedButtonContent(strings)
            }
        } else {
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)
            ) {
                // Chips and the manual field both write through onEventUlidChange, so picking a
                // chip overwrites a typed ID, and the reverse.
                flowRowEventsContent(availableEvents,eventUlidInput,onEventUlidChange,strings)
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
                if (strings.isBn()) "ম্যানুয়াল ইভেন্ট আইডি (ULID)" else "Manual Event ID (ULID)",
                color = rvColors().tealPrimary,
                style = MaterialTheme.typography.labelSmall
            )
            // The icon is decorative because the whole row is clickable and the Text labels it.
            Icon(
                imageVector = if (showManualUlid) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = rvColors().tealPrimary
            )
        }

        // Collapsing only hides the field. eventUlidInput keeps its value, and Download still uses
        // it.
        AnimatedVisibility(visible = showManualUlid) {
            manualUlidContent(eventUlidInput,onEventUlidChange,strings)
        }

        // Disabled while a snapshot is busy and for blank or whitespace-only input. Other input is
        // passed untrimmed.
        Button(
            onClick = { onDownloadSnapshot(eventUlidInput) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBusySnapshot && eventUlidInput.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary)
        ) {
            downloadButtonContent(isBusySnapshot,strings)
        }
    }
}
