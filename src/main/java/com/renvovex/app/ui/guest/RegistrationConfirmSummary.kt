/*
 * Renders a read-only confirmation card for a registration. A header row shows the registration
 * mode, the primary name, the phone number and the total fee. Below a divider comes one tinted row
 * per attendee. It only reads the passed MutableState values and the snapshot list, so Compose
 * redraws it whenever the caller changes them. Nothing is ever written back.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * The header total is shown exactly as passed in totalFee. It is not summed from the attendee fees
 * listed below, so the caller must keep the two consistent.
 */
@Composable
internal fun RegistrationConfirmSummary(
    attendeeRows: SnapshotStateList<MutableAttendeeFormRow>,
    strings: AppStrings,
    normalizedPreview: String?,
    isProxy: MutableState<Boolean>,
    primaryName: MutableState<String>,
    contactPhone: MutableState<String>,
    totalFee: Double,
    event: EventSummaryDto,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                // isProxy picks the mode label: true shows strings.proxyMode, false shows
                // strings.selfFamilyMode.
                Text(
                    text = if (isProxy.value) strings.proxyMode else strings.selfFamilyMode,
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = rvColors().goldBright,
                )
                Text(
                    text = primaryName.value,
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
                // A non-null normalized preview always wins. The raw contactPhone text appears
                // only when the preview is null, so an empty preview string shows as blank.
                Text(
                    text = normalizedPreview ?: contactPhone.value,
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.78f),
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = strings.totalFeeLabel,
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.75f),
                )
                // The total is rounded to two decimals and followed by the event currency, so 45.5
                // with currency EUR reads "45.50 EUR". The decimal separator follows the device's
                // default locale.
                Text(
                    text = "${"%.2f".format(totalFee)} ${event.currency}",
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Black,
                    color = rvColors().goldBright,
                )
            }
        }

        HorizontalDivider(color = Color.White.copy(alpha = 0.14f))

        // Rows are numbered from 1 through index + 1, so the third attendee reads "3. name". An
        // empty list draws nothing below the divider.
        attendeeRows.forEachIndexed { index, attendee ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "${index + 1}. ${attendee.fullName}",
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.White,
                )
                // A null size shows "-" and a missing selected item shows "0". feeAmount is
                // printed as is, without the two-decimal formatting used for the header total.
                Text(
                    text = "${attendee.tShirtSize ?: "-"} • ${attendee.selectedItem?.feeAmount ?: "0"}",
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    color = rvColors().goldBright,
                )
            }
        }
    }
}
