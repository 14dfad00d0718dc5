/*
 * Renders the guest alumni filter form, whose text fields, optional batch picker and blood-group
 * chips write only into draft states the caller owns. Nothing reaches the caller until a button
 * fires onApplyFilters. Apply forwards the current drafts in the order query, batch, city,
 * profession, blood. Reset first clears all five drafts and then sends empty values. BloodChips is
 * laid out inside the panel's FlowRow and edits the same blood draft, so chip taps and a reset
 * stay consistent.
 */
package com.renvovex.app.ui.guest

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.GuestUiState
import com.renvovex.app.ui.rvColors
import com.renvovex.app.ui.components.RenvovexInputShape
import com.renvovex.app.ui.components.SearchableBatchPickerField
import com.renvovex.app.ui.components.toBatchOption

/**
 * Nothing in this panel edits queryDraft. Reset only clears it and apply only forwards it, so any
 * query text comes from whoever else writes that state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AnimatedVisibilityScope.AlumniFilterPanel(
    guestState: GuestUiState,
    strings: AppStrings,
    batchDraft: MutableState<String?>,
    cityDraft: MutableState<String>,
    profDraft: MutableState<String>,
    bloodDraft: MutableState<String?>,
    queryDraft: MutableState<String>,
    onApplyFilters: (String, String?, String?, String?, String?) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each keystroke updates only the draft, and the filter is not reapplied until a
            // button is pressed. Equal weights split the row in half after the 8 dp gap.
            OutlinedTextField(
                value = cityDraft.value,
                onValueChange = { cityDraft.value = it },
                label = { Text(strings.filterCityLabel) },
                singleLine = true,
                shape = RenvovexInputShape,
                modifier = Modifier.weight(1f),
            )
            OutlinedTextField(
                value = profDraft.value,
                onValueChange = { profDraft.value = it },
                label = { Text(strings.filterProfessionLabel) },
                singleLine = true,
                shape = RenvovexInputShape,
                modifier = Modifier.weight(1f),
            )
        }

        // With an empty batch list the picker is left out entirely, so batchDraft keeps whatever
        // value it already had and apply still forwards it.
        if (guestState.batches.isNotEmpty()) {
            // Keyed on the batch list, so the options are mapped again only when that list
            // changes, not on every recomposition.
            val batchOptions = remember(guestState.batches) {
                guestState.batches.map { it.toBatchOption() }
            }
            // allowClear together with clearLabel offers an all-batches entry. Whatever the picker
            // passes to onSelect becomes the draft.
            SearchableBatchPickerField(
                label = strings.filterBatchLabel,
                options = batchOptions,
                selectedPublicId = batchDraft.value,
                allowClear = true,
                clearLabel = strings.allBatchesLabel,
                strings = strings,
                onSelect = { batchDraft.value = it },
            )
        }

        Text(strings.filterBloodLabel, style = MaterialTheme.typography.labelSmall, color = rvColors().textMuted)
        // Chips wrap onto new rows when they do not fit, with 6 dp between chips and 4 dp between
        // rows.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            BloodChips(bloodDraft = bloodDraft, strings = strings)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reset sends city and profession as empty strings rather than null, matching what
            // apply sends when those fields are blank. Batch and blood go as null.
            OutlinedButton(
                onClick = {
                    // Clear every draft and apply the empty filter set right away
                    queryDraft.value = ""
                    cityDraft.value = ""
                    profDraft.value = ""
                    batchDraft.value = null
                    bloodDraft.value = null
                    onApplyFilters("", null, "", "", null)
                },
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.weight(1f),
            ) { Text(if (strings.isBn) "সব রিসেট করুন" else "Reset All Filters") }
            // Weight 2f against the reset button's 1f gives apply two thirds of the width left
            // after the 8 dp gap. The label text is chosen by strings.isBn rather than read from
            // strings.
            Button(
                onClick = {
                    onApplyFilters(
                        queryDraft.value,
                        batchDraft.value,
                        cityDraft.value,
                        profDraft.value,
                        bloodDraft.value,
                    )
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary),
                modifier = Modifier.weight(2f),
            ) { Text(if (strings.isBn) "ফিল্টার প্রয়োগ করুন" else "Apply Filters") }
        }
    }
}

/** One chip per blood group; tapping the selected one clears it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.BloodChips(bloodDraft: MutableState<String?>, strings: AppStrings) {
    // A chip is selected only when its text equals the draft, so at most one chip is selected.
    // Tapping a different chip replaces the value instead of adding to it.
    BLOOD_GROUPS.forEach { bg ->
        FilterChip(
            selected = bloodDraft.value == bg,
            onClick = { bloodDraft.value = if (bloodDraft.value == bg) null else bg },
            label = { Text(bg) },
        )
    }
}
