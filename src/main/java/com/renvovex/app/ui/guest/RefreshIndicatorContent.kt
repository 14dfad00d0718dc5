/*
 * Shows either a spinner or a refresh icon, picked from the guest state's home-loading flag. The
 * class is itself a `@Composable () -> Unit`, so it can fill a button or icon slot directly. Both
 * branches share one amber tint.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.GuestUiState

internal class RefreshIndicatorContent(
    private val guestState: GuestUiState,
    private val strings: AppStrings
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag is read from the state object captured at construction, so a changed flag only
        // shows up when a new instance is composed.
        if (guestState.isLoadingHome) {
            // The spinner is fixed at 20dp with a 2dp stroke, so the slot stays compact while
            // loading.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = Color(0xFFFBBF24)
            )
        } else {
            Icon(
                Icons.Default.Refresh,
                contentDescription = strings.refreshLabel,
                tint = Color(0xFFFBBF24)
            )
        }
    }
}
