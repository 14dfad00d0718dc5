/*
 * Lays out one small white chip per active tier of an event, each showing the tier's title in the
 * current language, its fee and its currency. The caller calls it with a `FlowRowScope` argument,
 * and the chips are emitted in the order of `event.items`.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvovex.app.data.EventSummaryDto
import com.renvovex.app.ui.AppStrings

internal class TierChips(
    private val event: EventSummaryDto,
    private val strings: AppStrings
) {
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        // One chip per active registration tier
        event.items.filter { it.isActive }.forEach { tier ->
            Surface(shape = RoundedCornerShape(8.dp), color = Color.White) {
                // For example, an English tier titled "Gold" with fee 500 and currency "X" reads
                // "Gold: 500 X". If no tier is active, nothing is drawn.
                Text(
                    "${if (strings.isBn) tier.titleBn else tier.titleEn}: ${tier.feeAmount} ${tier.currency}",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
