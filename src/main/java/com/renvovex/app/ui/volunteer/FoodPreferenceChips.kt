/*
 * Shows one filter chip per fixed food preference key in a flow row; a chip is selected when its
 * key equals the shared state, and clicking it stores that key there.
 */
package com.renvovex.app.ui.volunteer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.renvovex.app.ui.AppStrings

@Composable
internal fun FlowRowScope.FoodPreferenceChips(
    selectedFood: MutableState<String>,
    strings: AppStrings,
) {
    val prefs = listOf(
        "standard",
        "vegetarian",
        "halal_special",
        "child_meal"
    )
    for (pref in prefs) {
        // A state value matching no key leaves every chip unselected.
        val selected = selectedFood.value == pref
        FilterChip(
            selected = selected,
            onClick = remember(pref) { { selectedFood.value = pref } },
            label = { foodChipLabel(strings, pref) }
        )
    }
}

@Composable
private fun foodChipLabel(strings: AppStrings, pref: String) = Text(strings.foodPreferenceLabel(pref))
