package com.renvovex.app.ui.volunteer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.OfflineAttendeeEntity
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.renvovexInputShape
import com.renvovex.app.ui.rvColors

/** Volunteer search tab: offline attendee search in the snapshot, with manual check-in. */
@Composable
fun AttendeeSearchScreen(
    strings: AppStrings,
    snapshotMeta: EventSnapshotMetaEntity?,
    query: String,
    results: List<OfflineAttendeeEntity>,
    attendeeCount: Int,
    checkedInCount: Int,
    onQueryChange: (String) -> Unit,
    onManualCheckIn: (OfflineAttendeeEntity) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(strings.searchTitle, style = MaterialTheme.typography.titleMedium)
                Text("${strings.attendeesCountLabel}: $attendeeCount • ${strings.checkedInCountLabel}: $checkedInCount", color = rvColors().textMuted)
                if (snapshotMeta == null) Text(strings.noSnapshotHint, color = rvColors().warningAmber)
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    label = { Text(strings.searchPlaceholder) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = renvovexInputShape,
                )
                if (snapshotMeta != null && query.isNotBlank() && results.isEmpty()) Text(strings.noMatchesFound, color = rvColors().textMuted)
            }
        }
        items(results, key = { it.attendeeUid }) { attendee ->
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = rvColors().cardBg) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(attendee.fullName, fontWeight = FontWeight.SemiBold)
                        Text(
                            "${attendee.registrationNumber} • ${attendee.contactPhoneNormalized} • ${attendee.batchCode ?: "-"} • ${attendee.registrationStatus}",
                            style = MaterialTheme.typography.labelSmall,
                            color = rvColors().textMuted,
                        )
                    }
                    if (attendee.checkedInAt.isNullOrBlank()) {
                        Button(onClick = { onManualCheckIn(attendee) }) { Text(strings.manualCheckInButton) }
                    } else {
                        Text(strings.checkedInTag, color = rvColors().successGreen, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
