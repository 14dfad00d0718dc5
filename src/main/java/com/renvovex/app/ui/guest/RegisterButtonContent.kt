/*
 * Draws a register button's inner row: a fixed-size person-add icon, an 8dp gap, then a bold
 * label, with one dark colour for both icon and text. It is not a function type, so the caller
 * calls it with a `RowScope` argument.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings

internal class RegisterButtonContent(
    private val strings: AppStrings
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The content description is null, so accessibility services read only the label text that
        // follows.
        Icon(
            Icons.Default.PersonAdd,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color(0xFF0F172A)
        )
        Spacer(Modifier.size(8.dp))
        // When `isBn` is true, a hard-coded Bengali literal is shown instead of
        // `registerNowButton`, so edits to that field have no effect in Bengali mode.
        Text(
            if (strings.isBn) "পুনর্মিলনীতে নিবন্ধন করুন" else strings.registerNowButton,
            color = Color(0xFF0F172A),
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
