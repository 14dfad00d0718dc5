/*
 * Builds a batch-selection field: a clickable summary of the current choice that opens a modal
 * dialog with a search box and a scrollable list of batches. Both BatchSummaryDto and BatchEntity
 * are mapped into BatchOption, so the same picker serves either source. The caller owns the
 * selection and learns of choices only through onSelect, where null means no batch. The field
 * itself keeps just the dialog's visibility, and the dialog keeps its own query text.
 */
package com.renvovex.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.window.Dialog

import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.data.BatchSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * Both mappers copy the same five fields, so a field added to BatchOption has to be filled in here
 * and in the entity mapper below.
 */
internal fun BatchSummaryDto.toBatchOption() = BatchOption(
    publicId = publicId,
    batchCode = batchCode,
    nameBn = nameBn,
    nameEn = nameEn,
    passingYear = passingYear,
)

internal fun BatchEntity.toBatchOption() = BatchOption(
    publicId = publicId,
    batchCode = batchCode,
    nameBn = nameBn,
    nameEn = nameEn,
    passingYear = passingYear,
)

/** Tap the field to open a dialog with the full, searchable list of batches. */
@Composable
fun SearchableBatchPickerField(
    label: String,
    options: List<BatchOption>,
    selectedPublicId: String?,
    allowClear: Boolean,
    clearLabel: String,
    strings: AppStrings,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember keeps the open state across recompositions but not across a configuration
    // change, so the dialog closes when the activity is recreated.
    var showDialog by remember { mutableStateOf(false) }
    // Recomputed only when options or selectedPublicId change. It is null both for a null id and
    // for an id missing from options, such as a batch no longer in the list; either way the field
    // shows the placeholder text.
    val selected = remember(options, selectedPublicId) {
        options.find { it.publicId == selectedPublicId }
    }

    // The wrapped onSelect forwards the choice and then closes the dialog. A dismiss closes it
    // without calling onSelect, so the caller's selection stays as it was.
    if (showDialog) {
        BatchPickerDialog(
            title = label,
            options = options,
            selectedPublicId = selectedPublicId,
            allowClear = allowClear,
            clearLabel = clearLabel,
            strings = strings,
            onDismiss = { showDialog = false },
            onSelect = {
                onSelect(it)
                showDialog = false
            },
        )
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showDialog = true },
            shape = RoundedCornerShape(10.dp),
            color = rvColors().surfaceBg,
            tonalElevation = 1.dp,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With no matching option, the field shows clearLabel when clearing is allowed and
                // selectBatchPrompt otherwise, and uses the muted colour in both cases.
                Text(
                    text = selected?.displayLabel(strings.isBn)
                        ?: if (allowClear) clearLabel else strings.selectBatchPrompt,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (selected != null) rvColors().textPrimary else rvColors().textMuted,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This checks the raw id rather than the resolved option, so the clear button
                    // also appears for an id that matches nothing. Tapping it clears straight
                    // through onSelect(null) without opening the dialog.
                    if (allowClear && selectedPublicId != null) {
                        IconButton(onClick = { onSelect(null) }, modifier = Modifier.size(28.dp)) {
                            Text("×", style = MaterialTheme.typography.titleMedium, color = rvColors().textMuted)
                        }
                    }
                    Icon(
                        Icons.Default.ArrowDropDown,
                        contentDescription = null,
                        tint = rvColors().tealPrimary,
                    )
                }
            }
        }
    }
}

@Composable
private fun BatchPickerDialog(
    title: String,
    options: List<BatchOption>,
    selectedPublicId: String?,
    allowClear: Boolean,
    clearLabel: String,
    strings: AppStrings,
    onDismiss: () -> Unit,
    onSelect: (String?) -> Unit,
) {
    // The query lives inside the dialog, so it starts empty each time the dialog is shown again.
    var query by remember { mutableStateOf("") }
    // A query that is blank after trimming returns the full list unchanged. Any other query keeps
    // only the options that match on at least one field.
    val filtered = remember(options, query) {
        val q = query.trim()
        if (q.isEmpty()) {
            options
        } else {
            // Names and batch code match the raw query; the passing year matches it with digits converted to ASCII.
            val ascii = BdPhoneNormalizer.toAsciiDigits(q).lowercase()
            // Lowercasing both sides makes the name and code matches case-insensitive; a null
            // batchCode never matches because of the == true check.
            val ql = q.lowercase()
            // Matching is by substring. For example, the query "20" keeps batches with passing
            // years 2019 and 2020, since both strings contain "20", plus any whose name or code
            // contains "20".
            options.filter { opt ->
                opt.nameBn.lowercase().contains(ql) ||
                    opt.nameEn.lowercase().contains(ql) ||
                    opt.batchCode?.lowercase()?.contains(ql) == true ||
                    opt.passingYear.toString().contains(ascii)
            }
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
        ) {
            // The height cap keeps long lists inside the dialog; the LazyColumn below scrolls
            // within the remaining space.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = null, tint = rvColors().tealPrimary)
                    }
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(strings.searchBatchPlaceholder) },
                    leadingIcon = {
                        Icon(Icons.Default.Search, contentDescription = null, tint = rvColors().tealPrimary)
                    },
                    singleLine = true,
                )
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // The clear row sits outside the filtered list, so it stays visible whatever
                    // the query. It shows as selected whenever no id is chosen.
                    if (allowClear) {
                        item {
                            BatchPickerRow(
                                label = clearLabel,
                                isSelected = selectedPublicId == null,
                                onClick = { onSelect(null) },
                            )
                        }
                    }
                    // Items are keyed by publicId, and LazyColumn throws on duplicate keys, so
                    // every option must have a distinct publicId. When nothing matches and
                    // clearing is off, the list is simply empty, with no message.
                    items(filtered, key = { it.publicId }) { opt ->
                        BatchPickerRow(
                            label = opt.displayLabel(strings.isBn),
                            isSelected = opt.publicId == selectedPublicId,
                            onClick = { onSelect(opt.publicId) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders one dialog row; the whole row is the tap target. A selected row gets bold teal text and
 * a trailing check mark, while other rows use the normal weight and primary text colour.
 */
@Composable
internal fun BatchPickerRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = if (isSelected) rvColors().tealPrimary else rvColors().textPrimary,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
        // The spacer and check icon are added only for the selected row, so unselected labels can
        // use the full width.
        if (isSelected) {
            Spacer(Modifier.size(8.dp))
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                tint = rvColors().tealPrimary,
            )
        }
    }
}
