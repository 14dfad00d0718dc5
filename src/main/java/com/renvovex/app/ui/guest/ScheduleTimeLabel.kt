/*
 * Shows one cached schedule item's start-to-end time as a small teal label, padded 8dp by 3dp, for
 * use as a composable slot.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.GuestScheduleCacheEntity
import com.renvovex.app.ui.rvColors

internal class ScheduleTimeLabel(
    private val item: GuestScheduleCacheEntity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The text is rebuilt from the entity's ISO start and end strings on every composition,
        // with nothing remembered between them.
        val s = GuestFormatting.formatDhakaTimeRange(item.startsAtIso, item.endsAtIso)
        Text(
            s,
            color = rvColors().tealDark,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}
