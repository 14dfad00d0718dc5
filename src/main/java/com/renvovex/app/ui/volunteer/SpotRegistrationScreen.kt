/*
 * Builds a Compose form for registering walk-in attendees. All field values live in local
 * remembered state and go to the caller's onSubmit only when the button is pressed. The caller
 * supplies the event snapshot metadata, batches, tiers, the in-progress flag and the latest
 * outcome, so the screen itself never stores or sends anything. Phone input is normalized as it is
 * typed, and the normalized result, together with snapshot presence and expiry, a nonblank name
 * and a chosen tier, decides whether submit is enabled. A present outcome is drawn above the form
 * by SpotOutcomeCard, whose dismiss button calls onClearOutcome.
 */
package com.renvovex.app.ui.volunteer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.data.SpotRegOutcome
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.SearchableBatchPickerField
import com.renvovex.app.ui.components.toBatchOption
import com.renvovex.app.ui.rvColors

// ── Spot Walk-in Registration Screen ─────────────────────────────────────────
//
// Screen for volunteers to add walk-in attendees on the spot.

@Composable
fun SpotRegistrationScreen(
    strings: AppStrings,
    snapshotMeta: EventSnapshotMetaEntity?,
    batches: List<BatchEntity>,
    tiers: List<RegistrationTierEntity>,
    isSubmitting: Boolean,
    lastOutcome: SpotRegOutcome?,
    onSubmit: (
        fullName: String,
        rawPhone: String,
        selectedBatch: BatchEntity?,
        selectedTier: RegistrationTierEntity?,
        tShirtSize: String,
        foodPreference: String,
        collectCashNow: Boolean,
        checkInNow: Boolean,
    ) -> Unit,
    onClearOutcome: () -> Unit,
) {
    // Plain remember keeps these values across recompositions but not across a configuration
    // change or process restart, because no saver is used.
    var fullName by remember { mutableStateOf("") }
    var rawPhone by remember { mutableStateOf("") }
    var selectedBatch by remember { mutableStateOf<BatchEntity?>(null) }
    var selectedTier by remember { mutableStateOf<RegistrationTierEntity?>(null) }
    // The default size "L" is one of the six chip values below, so one chip is highlighted from
    // the start.
    var selectedTShirt by remember { mutableStateOf("L") }
    // Kept as the MutableState object rather than a delegated var, so FoodPreferenceChips receives
    // the holder itself, and submit reads its current value through selectedFood.value.
    val selectedFood = remember { mutableStateOf("standard") }
    // Both toggles start on, so a walk-in is by default marked as paid in cash and checked in
    // unless the volunteer switches them off.
    var collectCashNow by remember { mutableStateOf(true) }
    var checkInNow by remember { mutableStateOf(true) }

    // Default to the first batch and tier when nothing is selected yet.
    LaunchedEffect(batches) {
        // Keyed on the list, so this runs again whenever a new batches list arrives. It fills the
        // choice only while it is still null, so a batch the user already picked is never
        // replaced.
        if (selectedBatch == null && batches.isNotEmpty()) selectedBatch = batches.first()
    }
    // Same rule for tiers. This matters more than for batches, because submit stays disabled while
    // selectedTier is null.
    LaunchedEffect(tiers) {
        if (selectedTier == null && tiers.isNotEmpty()) selectedTier = tiers.first()
    }

    // Recomputed only when the raw text changes. A null result hides the preview line and keeps
    // submit disabled, so for example "017" with too few digits blocks submission until the number
    // parses.
    val normalizedPhone = remember(rawPhone) { BdPhoneNormalizer.tryNormalize(rawPhone) }
    // The null check smart-casts snapshotMeta for the comparison. Expiry is read from the wall
    // clock only during recomposition, so crossing expiresAtEpochMs does not by itself redraw the
    // screen.
    val isSnapshotExpired = snapshotMeta != null &&
        System.currentTimeMillis() > snapshotMeta.expiresAtEpochMs

    // The whole screen scrolls as one column, so the warning, outcome card and form push each
    // other down rather than overlapping.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Header
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = rvColors().navyDeep,
        ) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(strings.spotTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, color = Color.White)
                Text(strings.spotSubtitle, style = MaterialTheme.typography.labelSmall, color = rvColors().goldBright)
            }
        }

        // Snapshot status
        if (snapshotMeta == null || isSnapshotExpired) {
            // Shown both when no snapshot exists and when it has expired, and in either case
            // submit is disabled.
            Surface(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = rvColors().warningContainer,
            ) {
                // When snapshotMeta is null, isSnapshotExpired is false, so the missing-snapshot
                // hint is chosen instead of the expiry warning.
                Text(
                    if (isSnapshotExpired) strings.snapshotExpiredWarning
                    else strings.noSnapshotHint,
                    modifier = Modifier.padding(12.dp),
                    color = rvColors().warningAmber,
                )
            }
        }

        // Outcome card
        if (lastOutcome != null) {
            // Placed above the form so the result of the last submission stays visible while the
            // next walk-in is entered.
            SpotOutcomeCard(outcome = lastOutcome, strings = strings, onDismiss = onClearOutcome)
        }

        // Form
        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(1.dp, rvColors().borderSubtle),
        ) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Name
                OutlinedTextField(
                    value = fullName,
                    onValueChange = { fullName = it },
                    label = { Text(strings.attendeeNameLabel) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )

                // Phone + auto-normalization preview
                OutlinedTextField(
                    value = rawPhone,
                    onValueChange = { rawPhone = it },
                    label = { Text(strings.phoneNumberLabel) },
                    placeholder = { Text("e.g. 01700000000 or +8801700000000") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )
                // The preview shows the normalized form that the caller is expected to use. The
                // raw text, not this value, is what onSubmit receives.
                if (normalizedPhone != null) {
                    Text(
                        "${strings.phoneNormalizedHint} $normalizedPhone",
                        style = MaterialTheme.typography.labelSmall,
                        color = rvColors().successGreen,
                    )
                }

                // Batch picker
                if (batches.isNotEmpty()) {
                    // Options are rebuilt only when the batches list changes, not on every
                    // keystroke in the other fields.
                    val batchOptions = remember(batches) { batches.map { it.toBatchOption() } }
                    // allowClear is false, so once a batch is set the picker cannot return it to
                    // null. An id that is not in batches still resolves to null through
                    // firstOrNull, and batch is not required by the submit rule.
                    SearchableBatchPickerField(
                        label = strings.selectBatchLabel,
                        options = batchOptions,
                        selectedPublicId = selectedBatch?.publicId,
                        allowClear = false,
                        clearLabel = strings.selectBatchPrompt,
                        strings = strings,
                        onSelect = { publicId -> selectedBatch = batches.firstOrNull { it.publicId == publicId } },
                    )
                }

                // Tier picker
                if (tiers.isNotEmpty()) {
                    Text(strings.selectTierLabel, style = MaterialTheme.typography.labelLarge)
                    // Selection is compared by publicId rather than by instance, so the highlight
                    // still matches after tiers is reloaded with equal ids but new objects.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // toPlainString prints the fee without exponent notation. For example, a
                        // floating fee of 1.0E7 shows as 10000000 rather than 1.0E7.
                        tiers.forEach { tier ->
                            FilterChip(
                                selected = selectedTier?.publicId == tier.publicId,
                                onClick = { selectedTier = tier },
                                label = { Text("${if (strings.isBn) tier.titleBn else tier.titleEn} (${tier.currency} ${tier.feeAmount.toBigDecimal().toPlainString()})") },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = rvColors().tealBright,
                                    selectedLabelColor = Color.White,
                                ),
                            )
                        }
                    }
                }

                // T-shirt size
                Text(strings.tShirtLabel, style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The sizes are fixed here, and the selected one is sent to onSubmit as its
                    // plain string.
                    listOf("XS", "S", "M", "L", "XL", "XXL").forEach { size ->
                        FilterChip(
                            selected = selectedTShirt == size,
                            onClick = { selectedTShirt = size },
                            label = { Text(size) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = rvColors().tealBright,
                                selectedLabelColor = Color.White,
                            ),
                        )
                    }
                }

                // Food preference
                Text(strings.foodPrefLabel, style = MaterialTheme.typography.labelLarge)
                // FlowRow wraps the chips onto further lines when they do not fit the width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { FoodPreferenceChips(selectedFood, strings) }

                // Cash collection toggle
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(strings.collectCashLabel, style = MaterialTheme.typography.bodyMedium)
                    // This only flips local state. Whether cash is actually recorded depends on
                    // how onSubmit handles collectCashNow.
                    Switch(checked = collectCashNow, onCheckedChange = { collectCashNow = it })
                }

                // Check-in now toggle
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(strings.checkInNowLabel, style = MaterialTheme.typography.bodyMedium)
                    // Passed to onSubmit as checkInNow, independent of the cash toggle, so all
                    // four on/off combinations can be submitted.
                    Switch(checked = checkInNow, onCheckedChange = { checkInNow = it })
                }

                // Submit
                Button(
                    onClick = {
                        onSubmit(
                            fullName, rawPhone, selectedBatch, selectedTier,
                            selectedTShirt, selectedFood.value, collectCashNow, checkInNow,
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !isSubmitting && fullName.isNotBlank() && (normalizedPhone != null) && snapshotMeta != null && !isSnapshotExpired && (selectedTier != null),
                    colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary),
                ) {
                    // While isSubmitting is true the button stays visible but disabled, which
                    // prevents a second tap from sending the same walk-in twice.
                    Text(strings.submitLabel)
                }
            }
        }
    }
}

/**
 * Renders either of the two outcome variants on a success-coloured surface with a dismiss action.
 * It holds no state apart from the remembered QR bitmap.
 */
@Composable
private fun SpotOutcomeCard(
    outcome: SpotRegOutcome,
    strings: AppStrings,
    onDismiss: () -> Unit,
) {
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = rvColors().successContainer,
    ) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The branch is picked by the outcome's runtime type. Online results show the server
            // registration number and paid amount, while offline results show a temporary number
            // and the queued operation.
            when (outcome) {
                is SpotRegOutcome.OnlineIssued -> {
                    Text(
                        strings.spotIssuedOnline,
                        color = rvColors().successGreen,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "${outcome.result.registrationNumber} • " +
                            "${strings.paidTag}: ${outcome.result.paidAmount} ${outcome.result.currency}",
                    )
                    // QR code for the issued pass
                    val qrBmp = remember(outcome.firstQrPayload) {
                        // Generated once per payload value because remember is keyed on it. A null
                        // payload skips generation, and no image is drawn.
                        outcome.firstQrPayload?.let { QrBitmapHelper.generateQrBitmap(it, 360) }
                    }
                    // Displayed at 180.dp whatever pixel size the helper produced, so the image is
                    // scaled to fit that box.
                    if (qrBmp != null) {
                        Image(
                            bitmap = qrBmp,
                            contentDescription = "Spot QR E-Pass",
                            modifier = Modifier.size(180.dp),
                        )
                    }
                }
                is SpotRegOutcome.OfflineQueued -> {
                    Text(
                        strings.spotQueuedOffline,
                        color = rvColors().successGreen,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "${outcome.tempRegistrationNumber} • ${outcome.fullName} (${outcome.normalizedPhone})",
                    )
                    // take(14) shortens the operation UUID for display; a shorter string is shown
                    // whole. The cash part shows the fee only when cash was collected, and
                    // otherwise shows the unpaid tag.
                    Text(
                        "UUID: ${outcome.operationUuid.take(14)}... • " +
                            "${strings.cashLabel}: ${if (outcome.cashCollected) outcome.feeAmount else strings.unpaidTag}",
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Dismissing calls back to the caller, which must clear lastOutcome for the card to
            // disappear, because this composable does not hide itself.
            TextButton(onClick = onDismiss) { Text(strings.dismissLabel) }
        }
    }
}
