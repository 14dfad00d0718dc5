/*
 * Lays out the inner content of one community comment card: a header with author and posting time,
 * the comment body, then an action row. The composable holds no state; report and delete clicks
 * pass the comment's publicId to caller-supplied callbacks, which do the actual work.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.renvovex.app.data.CommunityCommentDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * Declared on ColumnScope, so it can only be called from inside a Column, such as the card that
 * wraps it.
 */
@Composable
internal fun ColumnScope.CommentCardContent(
    comment: CommunityCommentDto,
    onReportComment: (String) -> Unit,
    onDeleteComment: (String) -> Unit,
    strings: AppStrings,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // SpaceBetween pushes the author name to the left edge and the timestamp to the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(comment.author.fullName, style = MaterialTheme.typography.labelLarge)
            Text(
                GuestFormatting.formatDhakaDateTime(comment.createdAt),
                color = rvColors().textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(comment.body, style = MaterialTheme.typography.bodyMedium)
        // Arrangement.End keeps the action buttons right-aligned, with report first and delete
        // after it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = { onReportComment(comment.publicId) }) { ReportCommentLabel(strings) }
            // Delete appears only when the comment's canDelete flag is true, while report is
            // always offered.
            if (comment.canDelete) {
                TextButton(onClick = { onDeleteComment(comment.publicId) }) { DeleteCommentLabel(strings) }
            }
        }
    }
}

@Composable
private fun ReportCommentLabel(strings: AppStrings) = Text(strings.reportLabel, style = MaterialTheme.typography.labelSmall)

/**
 * The delete label uses the theme's error red to set it apart from report.
 */
@Composable
private fun DeleteCommentLabel(strings: AppStrings) =
    Text(strings.deleteLabel, color = rvColors().errorRed, style = MaterialTheme.typography.labelSmall)
