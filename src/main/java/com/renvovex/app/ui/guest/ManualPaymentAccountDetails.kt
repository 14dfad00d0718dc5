/*
 * Shows a payment method's account details for manual payment: a label and account number with a
 * tap-to-copy button, then instructions picked by language. Tapping copies the number to the
 * clipboard and sets the caller-owned copiedAccount flag, which is also passed to the button
 * label.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.data.PaymentMethodSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * copiedAccount belongs to the caller; this function only ever sets it to true and never resets
 * it.
 */
@Composable
internal fun ManualPaymentAccountDetails(
    method: PaymentMethodSummaryDto,
    strings: AppStrings,
    clipboard: ClipboardManager,
    copiedAccount: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Treats a null or blank account number as missing, so "  " becomes null and the whole row
        // with its copy button is skipped.
        val accountNumber = method.accountNumber?.takeIf(String::isNotBlank)
        if (accountNumber != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column the leftover width, which keeps the copy button
                // at the row's right end.
                Column(modifier = Modifier.weight(1f)) {
                    // Falls back to the uppercased providerCode only when accountName is null; an
                    // empty accountName still shows as empty text.
                    Text(
                        text = method.accountName ?: method.providerCode.uppercase(),
                        color = rvColors().goldBright,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Text(
                        text = accountNumber,
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // Tapping copies the account number and marks it as copied
                Surface(
                    onClick = {
                        clipboard.setText(AnnotatedString(accountNumber))
                        copiedAccount.value = true
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = rvColors().goldBright
                ) {
                    // The label gets the same flag the click sets, so it can change after a copy.
                    CopyAccountButtonLabel(strings, copiedAccount)
                }
            }
        }
        // Uses instructionsBn when strings.isBn is true, otherwise instructionsEn.
        val instructions = if (strings.isBn) method.instructionsBn else method.instructionsEn
        // Null or blank instructions render nothing, so with no account number either, the padded
        // Column stays empty.
        if (!instructions.isNullOrBlank()) Text(
            text = instructions,
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
