/*
 * Shows one attendee's name as small padded label text, with the T-shirt size added in parentheses
 * when one is recorded.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.renvovex.app.data.EventAttendeeDto

@Composable
internal fun AttendeeName(dto: EventAttendeeDto) {
    Text(
        buildString {
            append(dto.fullName)
            // A null size leaves only the name, and a size of "M" turns the name into "<name>
            // (M)".
            dto.tShirtSize?.let { append(" ($it)") }
        },
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}
