/*
 * Renders attendees as small rounded chips, one per list entry, each a themed surface wrapping
 * AttendeeName.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.renvovex.app.data.EventAttendeeDto
import com.renvovex.app.ui.rvColors

@Composable
internal fun FlowRowScope.AttendeeChips(attendees: List<EventAttendeeDto>) {
    // An empty list emits nothing, and the FlowRow receiver lets the chips wrap onto new lines
    // when the row fills.
    attendees.forEach { att ->
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = rvColors().surfaceBg,
        ) {
            AttendeeName(att)
        }
    }
}
