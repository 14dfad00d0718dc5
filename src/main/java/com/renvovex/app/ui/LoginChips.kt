/*
 * Two assist chips each push a fixed identifier and password through the supplied change
 * callbacks, so one tap fills both login fields; the chip labels switch text on strings.isBn.
 */
package com.renvovex.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Quick-fill chips that put demo credentials into the login fields.
 */
class LoginChips(
    private val onIdentifierChange: (String) -> Unit,
    private val onPasswordChange: (String) -> Unit,
    private val strings: AppStrings,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Each tap calls both callbacks, identifier first, replacing whatever the fields held.
        AssistChip(
            onClick = {
                onIdentifierChange("01700000001")
                onPasswordChange("<password>")
            },
            label = { ChipLabelOne(strings) },
        )
        // Differs from the first chip only in its identifier and its label.
        AssistChip(
            onClick = {
                onIdentifierChange("01700000002")
                onPasswordChange("<password>")
            },
            label = { ChipLabelTwo(strings) },
        )
    }
}

/**
 * Reads strings.isBn at composition, so the label follows that flag.
 */
@Composable
private fun ChipLabelOne(strings: AppStrings) = Text(if (strings.isBn) "ডেমো ১" else "Demo 1")

@Composable
private fun ChipLabelTwo(strings: AppStrings) = Text(if (strings.isBn) "ডেমো ২" else "Demo 2")
