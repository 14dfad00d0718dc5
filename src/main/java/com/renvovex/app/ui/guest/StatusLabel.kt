/*
 * Draws a short status caption in small bold type with fixed padding.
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

/**
 * The caller supplies both the text and the foreground color, so this label picks no wording or
 * color itself and draws no background of its own.
 */
@Composable
private fun StatusLabel(statusLabel: String, statusFg: Color) {
    Text(
        statusLabel,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = statusFg,
    )
}
