/*
 * Renders the localized pinned-badge text as a small amber label, padded 6dp by 2dp; implementing
 * the composable function type lets an instance be passed wherever a `@Composable () -> Unit` slot
 * is expected.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

internal class PinnedBadgeLabel(
    private val strings: AppStrings
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The colour comes from `rvColors()` at each composition, so the badge follows whatever
        // palette that call returns.
        Text(
            strings.pinnedBadge,
            color = rvColors().warningAmber,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}
