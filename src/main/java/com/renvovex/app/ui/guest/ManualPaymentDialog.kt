/*
 * Builds the bottom sheet where staff record a manual payment against a cached guest registration,
 * and a small checklist row used elsewhere. The public dialog keeps every form value in remembered
 * MutableState holders. It passes those same holders to the method, transaction, proof and footer
 * composables, so a write in one section is what the others read on the next recomposition. A
 * proof image comes back from an activity-result launcher, and onProofPicked then loads it in a
 * coroutine into pickedProof. The footer checks the method and the amount. It either stores an
 * error message that the sheet shows at its bottom, or passes the trimmed values to onSubmit.
 */
package com.renvovex.app.ui.guest

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.data.PaymentMethodSummaryDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.RenvovexModalSheet
import com.renvovex.app.ui.components.RenvovexSectionCard
import com.renvovex.app.ui.rvColors
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Manual payment dialog: gathers payment details and a proof image and submits them.
@Composable
internal fun ManualPaymentDialog(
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
    // Both values are captured here because onProofPicked runs outside composition and needs them
    // to start the image load. The scope comes from rememberCoroutineScope, so it is cancelled
    // when the dialog leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on registration, so the due amount is recomputed only when a different registration
    // object is passed in.
    val defaultDue = remember(registration) {
        val due = GuestFormatting.computeDueAmount(
            totalStr = registration.totalAmount,
            paidStr = registration.paidAmount,
        )
        // A positive due amount is shown with two decimals, e.g. 1500 due gives "1500.00", in plain
        // digits whatever the device locale. When nothing is due, the raw total amount is used instead.
        if (due > 0.0) String.format(Locale.US, "%.2f", due) else registration.totalAmount
    }

    // Keyed on paymentMethods, so a new list resets the selection to its first entry. An empty
    // list gives null, which the footer rejects with selectPaymentMethodError.
    val selectedMethod = remember(paymentMethods) {
        mutableStateOf(paymentMethods.firstOrNull())
    }
    // The field states are remembered without keys, so typed values survive recomposition.
    // amountText takes defaultDue only on first composition, and a later change to defaultDue does
    // not overwrite what the user typed.
    val amountText = remember { mutableStateOf(defaultDue) }
    val txnRef = remember { mutableStateOf("") }
    // Prefilled with the registration's normalized contact phone. If the user clears it, the
    // footer sends null instead of an empty string.
    val payerPhone = remember { mutableStateOf(registration.contactPhoneNormalized) }
    val notes = remember { mutableStateOf("") }
    val pickedProof = remember { mutableStateOf<PickedImageBytes?>(null) }
    val localError = remember { mutableStateOf<String?>(null) }

    // PickVisualMedia delivers a null Uri when the user backs out. onProofPicked ignores null, so
    // an earlier proof stays attached.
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
    // Drives the Copy/Copied label. It is reset whenever another method chip is tapped, so
    // "Copied" never carries over to a different account.
    val copiedAccount = remember { mutableStateOf(false) }

    // Re-run only when the phone text changes. A null result hides the hint under the phone field.
    val normalizedPayerPreview = remember(payerPhone.value) {
        BdPhoneNormalizer.tryNormalize(payerPhone.value)
    }

    RenvovexModalSheet(
        title = strings.paymentModalTitle,
        subtitle = "${registration.registrationNumber} • ${registration.primaryFullName}",
        closeLabel = strings.closeLabel,
        onClose = onDismiss,
        footer = {
            ManualPaymentFooterButtons(onDismiss, isSubmitting, selectedMethod, strings, onSubmit, amountText, localError, txnRef, payerPhone, notes, pickedProof)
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
            title = if (strings.isBn) "লেনদেনের বিবরণ" else "Transaction Details",
            icon = Icons.Default.ReceiptLong,
        ) {
            TransactionDetailsSection(normalizedPayerPreview, strings, amountText, localError, txnRef, payerPhone, notes)
        }

        // -------- Proof Upload Card --------
        RenvovexSectionCard(
            title = if (strings.isBn) "পেমেন্ট স্ক্রিনশট / প্রমাণ" else "Payment Screenshot / Proof",
            icon = Icons.Default.AttachFile,
        ) {
            ProofSection(proofPickerLauncher, strings, pickedProof)
        }

        // The error card appears only while localError is non-null. Editing the amount clears it;
        // editing the other fields does not.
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

/**
 * Both overloads take six-argument function types and otherwise identical parameter types. They
 * would erase to the same JVM signature, so this one gets a distinct JVM name.
 */
@JvmName("ManualPaymentDialogForEntity")
@Composable
private fun ManualPaymentDialog(
    entity: GuestRegistrationCacheEntity,
    paymentMethods: List<PaymentMethodSummaryDto>,
    mustConfirmYape: Boolean,
    strings: AppStrings,
    onDismiss: () -> Unit,
    onConfirm: (
        providerTxnRef: String?,
        payerPhone: String?,
        payerEmail: String?,
        notes: String?,
        amount: String?,
        proof: PickedImageBytes?,
    ) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var selectedMethod by remember { mutableStateOf(paymentMethods.firstOrNull()) }
    // Prefilled once from entity.totalAmount and kept as text so the user can edit it freely; later
    // changes to the entity do not refresh it.
    var amountText by remember { mutableStateOf(entity.totalAmount) }
    // Unlike the public dialog, the payer phone starts blank here rather than prefilled from the
    // entity.
    var txnRef by remember { mutableStateOf("") }
    var payerPhone by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var pickedProof by remember { mutableStateOf<PickedImageBytes?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }
    var copiedAccount by remember { mutableStateOf(false) }

    // Picked proof images are read off the main thread and stored in the dialog state.
    val proofPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri ->
            if (uri != null) {
                // The result is assigned when the coroutine finishes. If two picks overlap,
                // whichever load completes last wins.
                scope.launch { pickedProof = GuestFormatting.readPickedImageCompressed(context, uri) }
            }
        },
    )
}

/**
 * Shows a label on the left and a status pill on the right. isComplete picks between two fixed
 * colours for the row background, the pill background and the pill text.
 */
@Composable
internal fun DistributionChecklistItem(label: String, status: String, isComplete: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(if (isComplete) 0xFFF0FDF4 else 0xFFF8FAFC))
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = Color(0xFF1E293B),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = Color(if (isComplete) 0xFFDCFCE7 else 0xFFFEF3C7),
        ) {
            Text(
                text = status,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color(if (isComplete) 0xFF166534 else 0xFF92400E),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A plain function, not a composable. It only starts the load, and the state is written later from
 * the coroutine.
 */
private fun onProofPicked(
    scope: CoroutineScope,
    context: Context,
    pickedProof: MutableState<PickedImageBytes?>,
    uri: Uri?,
) {
    // A null Uri starts nothing and leaves the current proof untouched. Each new pick replaces the
    // previous proof once its load completes.
    if (uri != null) scope.launch { loadPickedProof(context, uri, pickedProof) }
}

@Composable
private fun ManualPaymentMethodSection(
    paymentMethods: List<PaymentMethodSummaryDto>,
    strings: AppStrings,
    selectedMethod: MutableState<PaymentMethodSummaryDto?>,
    copiedAccount: MutableState<Boolean>,
    clipboard: ClipboardManager,
) {
    // Returns before the chips and account card are drawn. selectedMethod is then null, so
    // submitting shows the method error.
    if (paymentMethods.isEmpty()) {
        Text(strings.noPaymentMethodsConfigured, color = rvColors().textMuted)
        return
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        paymentMethods.forEach { m ->
            FilterChip(
                selected = selectedMethod.value == m,
                onClick = { selectedMethod.value = m; copiedAccount.value = false },
                label = { Text(m.providerCode.uppercase()) },
            )
        }
    }
    // The account card is drawn only while a method is selected.
    selectedMethod.value?.let { m ->
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = rvColors().navyDeep) {
            ManualPaymentAccountDetails(m, strings, clipboard, copiedAccount)
        }
    }
}

/**
 * The language comes from strings.isBn, and copiedAccount switches between the "copied" and "copy"
 * wording.
 */
@Composable
internal fun CopyAccountButtonLabel(strings: AppStrings, copiedAccount: MutableState<Boolean>) {
    Text(
        if (copiedAccount.value) (if (strings.isBn) "কপি হয়েছে" else "Copied") else (if (strings.isBn) "কপি" else "Copy"),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color(0xFF0F172A),
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun TransactionDetailsSection(
    normalizedPayerPreview: String?,
    strings: AppStrings,
    amountText: MutableState<String>,
    localError: MutableState<String?>,
    txnRef: MutableState<String>,
    payerPhone: MutableState<String>,
    notes: MutableState<String>,
) {
    // Clearing localError on each edit hides a failed-submit message as soon as the amount is
    // corrected.
    OutlinedTextField(
        value = amountText.value,
        onValueChange = { amountText.value = it; localError.value = null },
        label = { Text(strings.paymentAmountLabel) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(txnRef.value, { txnRef.value = it }, Modifier.fillMaxWidth(), label = { Text(strings.txnReferenceLabel) }, singleLine = true)
    OutlinedTextField(
        value = payerPhone.value,
        onValueChange = { payerPhone.value = it },
        label = { Text(strings.payerPhoneLabel) },
        supportingText = normalizedPayerPreview?.let { { Text("${strings.phoneNormalizedHint} $it") } },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text(strings.notesOptionalLabel) })
}

@Composable
private fun ProofSection(
    proofPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    strings: AppStrings,
    pickedProof: MutableState<PickedImageBytes?>,
) {
    // The whole surface is clickable. ImageOnly restricts the system picker to images, matching
    // the launcher's PickVisualMedia contract.
    Surface(
        onClick = { proofPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
        shape = RoundedCornerShape(12.dp),
        color = rvColors().surfaceBg,
    ) {
        ProofAttachmentRow(strings, pickedProof)
    }
}

@Composable
private fun ManualPaymentErrorText(errMsg: String) {
    Text(errMsg, Modifier.padding(12.dp), color = rvColors().errorRed, style = MaterialTheme.typography.bodySmall)
}

/** Footer buttons; the amount and method are checked here before onSubmit is called. */
@Composable
private fun RowScope.ManualPaymentFooterButtons(
    onDismiss: () -> Unit,
    isSubmitting: Boolean,
    selectedMethod: MutableState<PaymentMethodSummaryDto?>,
    strings: AppStrings,
    onSubmit: (String, Double, String, String?, String?, PickedImageBytes?) -> Unit,
    amountText: MutableState<String>,
    localError: MutableState<String?>,
    txnRef: MutableState<String>,
    payerPhone: MutableState<String>,
    notes: MutableState<String>,
    pickedProof: MutableState<PickedImageBytes?>,
) {
    OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text(strings.cancelLabel) }
    // The method is checked first, so with no method and a bad amount only the method error
    // appears. For example, "1500.00" submits 1500.0, while " 0 " trims to 0.0 and "1,500" parses
    // to null; both of those show enterValidAmountError. The method is sent as its publicId.
    // txnRef may be sent as an empty string, unlike the phone and notes, and localError is left as
    // is after a successful submit.
    Button(
        onClick = {
            val method = selectedMethod.value
            val amount = amountText.value.trim().toDoubleOrNull()
            when {
                method == null -> localError.value = strings.selectPaymentMethodError
                amount == null || amount <= 0.0 -> localError.value = strings.enterValidAmountError
                else -> onSubmit(
                    method.publicId,
                    amount,
                    txnRef.value.trim(),
                    payerPhone.value.trim().ifBlank { null },
                    notes.value.trim().ifBlank { null },
                    pickedProof.value,
                )
            }
        },
        modifier = Modifier.weight(2f),
        enabled = !isSubmitting,
    ) { Text(strings.submitPaymentSubmit) }
}
