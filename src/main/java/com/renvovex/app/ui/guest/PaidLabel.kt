/*
 * Produces bold payment badge text, in Bengali or English by strings.isBn, with the amount added
 * after a taka sign when a matching cached registration exists.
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

import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.ui.AppStrings

@Composable
private fun PaidLabel(matchingReg: GuestRegistrationCacheEntity?, strings: AppStrings) {
    // The amount is appended as its string form, so a paidAmount printing as 500 reads "Paid
    // ৳500". With no registration, only the bare word is shown.
    val paidLabel = if (matchingReg != null) {
        val base = if (strings.isBn) "পরিশোধিত ৳" else "Paid ৳"
        "$base${matchingReg.paidAmount}"
    } else {
        if (strings.isBn) "পরিশোধিত" else "Paid"
    }
    Text(
        paidLabel,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Black,
        color = Color(0xFF059669),
    )
}
