/*
 * Renders the body of a batch picker dialog: a teal header with the title and a close button, a
 * single-line search field, and a height-capped lazy list of choices. The field writes every
 * keystroke into the caller-owned searchState, but nothing here filters; `filtered` arrives
 * already narrowed. populateList fills the list with an optional clear row, then either an
 * empty-state message or one row per option. Every choice is reported through onSelect as a public
 * id string, and the empty string means no batch.
 */
package com.renvovex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * Holds no state of its own; which row looks selected comes only from selectedPublicId.
 */
@Composable
private fun BatchPickerDialogContent(
    title: String,
    onDismiss: () -> Unit,
    strings: AppStrings,
    allowClear: Boolean,
    clearLabel: String,
    selectedPublicId: String,
    onSelect: (String) -> Unit,
    filtered: List<BatchOption>,
    searchState: MutableState<String>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(rvColors().tealPrimary)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
            )
            IconButton(onClick = onDismiss) {
                CloseIcon(strings)
            }
        }
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Writing straight into searchState lets the caller see the new text and pass a
            // recomputed `filtered` on the next composition.
            OutlinedTextField(
                value = searchState.value,
                onValueChange = { searchState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { SearchLabel(strings) },
                leadingIcon = { SearchLeadingIcon() },
                singleLine = true,
            )
            // The 360.dp cap makes long lists scroll inside the dialog rather than stretching it.
            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp),
            ) {
                populateList(
                    allowClear = allowClear,
                    filtered = filtered,
                    clearLabel = clearLabel,
                    selectedPublicId = selectedPublicId,
                    onSelect = onSelect,
                    strings = strings,
                )
            }
        }
    }
}

private fun LazyListScope.populateList(
    allowClear: Boolean,
    filtered: List<BatchOption>,
    clearLabel: String,
    selectedPublicId: String,
    onSelect: (String) -> Unit,
    strings: AppStrings,
) {
    // The clear row is added before the empty check, so it stays available even when the search
    // matches nothing.
    if (allowClear) {
        // Fixed string keys keep the clear and empty rows stable across recompositions without
        // depending on any batch id.
        item(key = "__all__") {
            ClearOption(
                clearLabel = clearLabel,
                selectedPublicId = selectedPublicId,
                onSelect = onSelect,
            )
        }
    }

    if (filtered.isEmpty()) {
        item(key = "__empty__") { EmptyState(strings = strings) }
    } else {
        // Keying by publicId lets row state follow its option when filtering changes positions;
        // ids must be unique within `filtered`, since LazyColumn rejects duplicate keys.
        items(
            count = filtered.size,
            key = { index -> filtered[index].publicId },
        ) { index ->
            BatchOptionRow(
                option = filtered[index],
                strings = strings,
                selectedPublicId = selectedPublicId,
                onSelect = onSelect,
            )
        }
    }
}

/**
 * White tint matches the white title text on the teal header.
 */
@Composable
private fun CloseIcon(strings: AppStrings) = Icon(Icons.Default.Close, contentDescription = strings.closeLabel, tint = Color.White)

@Composable
private fun SearchLabel(strings: AppStrings) = Text(strings.searchBatchPlaceholder)

@Composable
private fun SearchLeadingIcon() = Icon(Icons.Default.Search, contentDescription = null)

/**
 * Selected exactly when selectedPublicId is empty, and clicking sends "", so with selectedPublicId
 * "" this row shows as chosen and no batch row with a non-empty id does.
 */
@Composable
private fun ClearOption(clearLabel: String, selectedPublicId: String, onSelect: (String) -> Unit) =
    BatchPickerRow(clearLabel, selectedPublicId.isEmpty()) { onSelect("") }

@Composable
private fun EmptyState(strings: AppStrings) = Text(strings.noBatchesFound, Modifier.padding(12.dp), color = rvColors().textMuted)

/**
 * The label language follows strings.isBn, and the row counts as selected only on an exact
 * publicId match.
 */
@Composable
private fun BatchOptionRow(option: BatchOption, strings: AppStrings, selectedPublicId: String, onSelect: (String) -> Unit) =
    BatchPickerRow(option.displayLabel(strings.isBn), option.publicId == selectedPublicId) { onSelect(option.publicId) }
