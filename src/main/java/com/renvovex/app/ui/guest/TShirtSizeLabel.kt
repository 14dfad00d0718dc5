/*
 * Shows a T-shirt size as a small bold label in a fixed color.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun TShirtSizeLabel(size: String) {
    // The prefix is always English, whatever the app language, and the size is inserted unchanged,
    // so "XL" reads "T-Shirt: XL".
    Text(
        text = "T-Shirt: $size",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = Color(0xFFFDE68A),
    )
}
