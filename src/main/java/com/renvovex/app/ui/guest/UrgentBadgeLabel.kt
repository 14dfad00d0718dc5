/*
 * Renders the localized urgent-badge text in white at label-small size, padded 6dp by 2dp, as a
 * composable slot instance.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings

internal class UrgentBadgeLabel(
    private val strings: AppStrings
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The text is white with no background of its own, so it needs a dark or coloured
        // container behind it to stay readable.
        Text(
            strings.urgentBadge,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}
