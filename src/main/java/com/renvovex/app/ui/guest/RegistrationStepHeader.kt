/*
 * Draws the registration dialog's three-step progress strip and a summary bar with the attendee
 * count and total fee. The step counter and error slot are mutable state owned by the caller, so
 * tapping an earlier step writes straight into that shared state, and every composable reading it
 * recomposes. The attendee count is read from the snapshot list on each composition. totalFee and
 * event are fixed at construction, so showing a changed fee needs a new instance. StepLabelContent
 * renders each step's text from the done and active flags computed per step.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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

/** Step indicator and attendee/fee summary at the top of the registration dialog. */
internal class RegistrationStepHeader(
    private val strings: AppStrings,
    private val step: MutableIntState,
    private val localError: MutableState<String?>,
    private val attendeeRows: SnapshotStateList<MutableAttendeeFormRow>,
    private val totalFee: Double,
    private val event: EventSummaryDto,
) {
    /**
     * Being an invoke operator, the header is called like a composable function, as header(), from
     * inside the caller's composition.
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair's number is compared with step.intValue to get its state. For example,
                // at step 2, step 1 is done, step 2 is active, and step 3 is neither.
                listOf(
                    1 to if (strings.isBn) "১. তথ্য" else "1. Info",
                    2 to if (strings.isBn) "২. অতিথি" else "2. Guests",
                    3 to if (strings.isBn) "৩. নিশ্চিত" else "3. Confirm",
                ).forEach { (idx, label) ->
                    val active = step.intValue == idx
                    // done and active can never both be true for one index, because idx cannot
                    // equal the current step and be below it at once.
                    val done = step.intValue > idx
                    // Every chip is clickable, but the handler only acts for indices below the
                    // current step. Tapping the current or a later chip does nothing.
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        color =
                            when {
                                active -> rvColors().navyDeep
                                done -> rvColors().successContainer
                                else -> rvColors().surfaceBg
                            },
                        onClick = {
                            // Only earlier steps can be revisited by tapping.
                            if (idx < step.intValue) {
                                // The error is cleared first so a message set on the current step
                                // is not left showing on the earlier one.
                                localError.value = null
                                // Writing the shared counter recomposes this header and anything
                                // else that reads step.
                                step.intValue = idx
                            }
                        },
                    ) {
                        // Receives the per-step flags so the label can add a check mark and pick
                        // its colour and weight.
                        StepLabelContent(done = done, label = label, active = active)
                    }
                }
            }

            // The summary bar spreads the attendee count and the fee to opposite ends.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(rvColors().tealContainer)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The figure is simply attendeeRows.size, so it counts every row in the list,
                // whatever it holds.
                Text(
                    text =
                        if (strings.isBn) {
                            "অংশগ্রহণকারী: ${attendeeRows.size} জন"
                        } else {
                            "Attendees: ${attendeeRows.size}"
                        },
                    color = rvColors().tealDark,
                    style = MaterialTheme.typography.labelLarge,
                )
                // Always two decimals with no grouping, so 1500.0 shows as "1500.00". The
                // separator follows the device's default locale, not `isBn`.
                Text(
                    text = "${strings.totalFeeLabel}: ${"%.2f".format(totalFee)} ${event.currency}",
                    color = rvColors().tealDark,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
private fun StepLabelContent(done: Boolean, label: String, active: Boolean) {
    // A completed step gets a "✓ " prefix. The active step uses bold white text to stand out
    // against the navy chip colour chosen above.
    Text(
        text = if (done) "✓ $label" else label,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
        color = if (active) Color.White else rvColors().tealDark,
        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
        style = MaterialTheme.typography.labelMedium,
    )
}
