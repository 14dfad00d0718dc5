package com.renvovex.app.ui.guest

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.data.PaymentMethodSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.RenvovexModalSheet
import com.renvovex.app.ui.components.RenvovexSectionCard
import com.renvovex.app.ui.rvColors

// Manual payment dialog: gathers payment details and a proof image and submits them.
@Composable
private fun ManualPaymentDialog(
    registration: GuestRegistrationCacheEntity,
    paymentMethods: List<PaymentMethodSummaryDto>,
    isSubmitting: Boolean,
    strings: AppStrings,
    onDismiss: () -> Unit,
    onSubmit: (
        paymentMethodCode: String,
        amount: Double,
        transactionReference: String,
        payerPhone: String?,
        notes: String?,
        proof: PickedImageBytes?
    ) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recomputed only when the registration changes, so recompositions reuse the same prefill.
    val defaultDue = remember(registration) {
        val due = GuestFormatting.computeDueAmount(
            totalAmount = registration.totalAmount,
            paidAmount = registration.paidAmount,
        )
        // A positive due amount is shown with two decimals, e.g. 1500 due gives "1500.00". When
        // nothing is due, the raw total amount is used instead.
        if (due > 0.0) String.format("%.2f", due) else registration.totalAmount
    }

    // Keyed on the method list, so a new list resets the selection to its first entry. An empty
    // list leaves it null.
    val selectedMethod = remember(paymentMethods) {
        mutableStateOf(paymentMethods.firstOrNull())
    }
    // Unkeyed, so the user's edits survive recomposition and the field takes `defaultDue` only
    // when first shown.
    val amountText = remember { mutableStateOf(defaultDue) }
    val txnRef = remember { mutableStateOf("") }
    // Prefilled with the registration's contact phone so the payer usually needs no typing.
    val payerPhone = remember { mutableStateOf(registration.contactPhoneNormalized) }
    val notes = remember { mutableStateOf("") }
    val pickedProof = remember { mutableStateOf<PickedImageBytes?>(null) }
    val localError = remember { mutableStateOf<String?>(null) }

    // PickVisualMedia delivers a null uri when the picker is cancelled. The uri is passed on
    // unchanged.
    val proofPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        onProofPicked(
            scope = scope,
            context = context,
            pickedProof = pickedProof,
            uri = uri,
        )
    }

    val clipboard = LocalClipboardManager.current
    val copiedAccount = remember { mutableStateOf(false) }

    // Re-normalised only when the typed phone text changes, not on every recomposition.
    val normalizedPayerPreview = remember(payerPhone.value) {
        BdPhoneNormalizer.tryNormalize(payerPhone.value)
    }

    RenvovexModalSheet(
        title = strings.paymentModalTitle,
        subtitle = "${registration.registrationNumber} • ${registration.primaryFullName}",
        closeLabel = strings.closeLabel,
        onClose = onDismiss,
        footer = {
            ManualPaymentFormFields(onDismiss, isSubmitting, selectedMethod, strings, onSubmit, amountText, localError, txnRef, payerPhone, notes, pickedProof)
        },
    ) {
        // -------- Payment Method Card --------
        RenvovexSectionCard(
            title = strings.selectPaymentMethod,
            icon = Icons.Default.Payments,
        ) {
            ManualPaymentMethodSection(paymentMethods, strings, selectedMethod, copiedAccount, clipboard)
        }

        // -------- Transaction Details Card --------
        RenvovexSectionCard(
            title = if (strings.isBn()) "লেনদেনের বিবরণ" else "Transaction Details",
            icon = Icons.Default.ReceiptLong,
        ) {
            TransactionDetailsSection(normalizedPayerPreview, strings, amountText, localError, txnRef, payerPhone, notes)
        }

        // -------- Proof Upload Card --------
        RenvovexSectionCard(
            title = if (strings.isBn()) "পেমেন্ট স্ক্রিনশট / প্রমাণ" else "Payment Screenshot / Proof",
            icon = Icons.Default.AttachFile,
        ) {
            ProofSection(proofPickerLauncher, strings, pickedProof)
        }

        // The error banner appears only while `localError` holds a message.
        localError.value?.let { errMsg ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = rvColors().errorContainer,
            ) {
                ManualPaymentErrorText(errMsg)
            }
        }
    }
}
