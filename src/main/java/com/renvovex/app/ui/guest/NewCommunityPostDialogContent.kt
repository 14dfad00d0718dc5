/*
 * Shows a full-screen form for writing a community post and passes the entered values to a
 * callback from the caller. All editable values live in MutableState objects owned by the caller,
 * so the composable body only reads and writes them, and those reads drive recomposition. Calling
 * the instance lays out a fixed header, a scrolling middle section of inputs and a fixed footer.
 * The publish button runs submit, which checks the body before calling onSubmit. isSubmitting is a
 * plain value fixed at construction, so changing the busy state means building the content again
 * with a new flag.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvovex.app.data.BatchSummaryDto
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors
import com.renvovex.app.ui.components.SearchableBatchPickerField
import com.renvovex.app.ui.components.toBatchOption

/**
 * 새 게시글 다이얼로그 본문: 헤더, 타입·제목·본문·배치·행사 입력, 하단 취소/등록 버튼.
 */
internal class NewCommunityPostDialogContent(
    private val strings: AppStrings,
    private val onDismiss: () -> Unit,
    private val batches: List<BatchSummaryDto>,
    private val events: List<EventSummaryDto>,
    private val postType: MutableState<String>,
    private val title: MutableState<String>,
    private val body: MutableState<String>,
    private val localError: MutableState<String?>,
    private val batchUlid: MutableState<String?>,
    private val eventUlid: MutableState<String?>,
    private val isSubmitting: Boolean,
    private val onSubmit: (
        String,
        String,
        String,
        String?,
        String?,
    ) -> Unit,
) {

    /**
     * Called only from the publish button; it never clears localError itself, because editing the
     * body already does that.
     */
    private fun submit() {
        // A body of "   " trims to "", so the required-body message is shown and onSubmit is not
        // called; " hi " passes and is forwarded untrimmed.
        if (body.value.trim().isEmpty()) {
            localError.value = strings.postBodyRequiredError
            return
        }
        // Arguments follow the callback's positional order: type, title, body, batch id, event id.
        // The last two may be null when nothing is chosen.
        onSubmit(
            postType.value,
            title.value,
            body.value,
            batchUlid.value,
            eventUlid.value,
        )
    }

    /**
     * The operator form lets the caller render the dialog by calling the instance. Each
     * recomposition re-reads the shared state fields, so edits made here show at once.
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier.fillMaxSize(),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(rvColors().tealPrimary)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    strings.newPostButton,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
                IconButton(onClick = onDismiss) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = strings.closeLabel,
                        tint = Color.White,
                    )
                }
            }
            // weight(1f) gives this section all the height left after the header and footer, so
            // only the inputs scroll while the close and action buttons stay in view.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // One chip is shown per code, in PostTypeCode order. Clicking a chip writes
                    // its code into postType, so only one chip is selected at a time; if postType
                    // holds a code outside the list, no chip is selected.
                    PostTypeCode.entries.forEach { c ->
                        FilterChip(
                            selected = postType.value == c,
                            onClick = { postType.value = c },
                            label = { Text(strings.communityPostTypeLabel(c)) },
                        )
                    }
                }
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text(strings.postTitleOptionalLabel) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // Any edit clears the shown error, even before the text becomes non-blank.
                OutlinedTextField(
                    value = body.value,
                    onValueChange = {
                        body.value = it
                        localError.value = null
                    },
                    label = { Text(strings.postBodyLabel) },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 8,
                    minLines = 4,
                )
                // The picker is hidden when there are no batches, but batchUlid keeps whatever
                // value it already had. With allowClear, choosing the "all" option stores null.
                if (batches.isNotEmpty()) {
                    // Options are rebuilt only when the batches list changes, not on every
                    // recomposition caused by typing.
                    val batchOpts = remember(batches) { batches.map { it.toBatchOption() } }
                    SearchableBatchPickerField(
                        label = strings.filterBatchLabel,
                        options = batchOpts,
                        selectedPublicId = batchUlid.value,
                        allowClear = true,
                        clearLabel = strings.allBatchesLabel,
                        strings = strings,
                        onSelect = { batchUlid.value = it },
                    )
                }
                // The event chips form a single choice with an explicit null option, and the row
                // scrolls sideways as the number of events grows.
                if (events.isNotEmpty()) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        FilterChip(
                            selected = eventUlid.value == null,
                            onClick = { eventUlid.value = null },
                            label = { Text(if (strings.isBn) "কোনো ইভেন্ট নয়" else "No event") },
                        )
                        // A chip is selected only when eventUlid equals that event's publicId; an
                        // id missing from events leaves every chip unselected, including No event.
                        // The label picks the Bengali or English title by strings.isBn.
                        events.forEach { ev ->
                            FilterChip(
                                selected = eventUlid.value == ev.publicId,
                                onClick = { eventUlid.value = ev.publicId },
                                label = { Text(if (strings.isBn) ev.titleBn else ev.titleEn) },
                            )
                        }
                    }
                }
                // The value is copied to a local so the null check smart-casts it to String for
                // the Text below; a null value hides the error panel.
                val err = localError.value
                if (err != null) {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = rvColors().errorContainer,
                    ) {
                        Text(
                            err,
                            Modifier.padding(10.dp),
                            color = rvColors().onErrorContainer,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel calls the same onDismiss as the header close icon and stays enabled while
                // submitting.
                OutlinedButton(onClick = onDismiss, Modifier.weight(1f)) {
                    Text(strings.cancelLabel)
                }
                // With weights 1 and 2, publish takes two thirds of the width left after the 8.dp
                // gap. It is disabled only while the isSubmitting value passed in is true.
                Button(
                    onClick = { submit() },
                    Modifier.weight(2f),
                    enabled = !isSubmitting,
                    colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary),
                ) {
                    Text(strings.publishPostButton)
                }
            }
        }
    }
}

/** Post type codes offered when writing a post, in chip order. */
internal object PostTypeCode {
    /**
     * These raw strings are what postType stores and what onSubmit receives; their labels come
     * from strings.communityPostTypeLabel.
     */
    val entries: List<String> = listOf("general", "announcement", "memory", "question", "event_update")
}
