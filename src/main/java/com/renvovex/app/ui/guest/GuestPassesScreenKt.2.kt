package com.renvovex.app.ui.guest

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.data.PaymentMethodSummaryDto
import com.renvovex.app.ui.AppStrings
import kotlinx.coroutines.launch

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
    // Defaults to the first payment method, or null when the list is empty. Because remember has
    // no key, later changes to paymentMethods leave the selection unchanged.
    var selectedMethod by remember { mutableStateOf(paymentMethods.firstOrNull()) }
    // Prefilled once from entity.amountCop and kept as text so the user can edit it freely; later
    // changes to the entity do not refresh it.
    var amountText by remember { mutableStateOf(entity.amountCop.toString()) }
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
                // A null uri means the picker was closed without a choice, so any earlier proof
                // stays. The load runs in the dialog's composition scope, so it is cancelled if
                // the dialog leaves composition first.
                scope.launch { pickedProof = loadPickedProof(context, uri) }
            }
        },
    )
}

@Composable
private fun DistributionChecklistItem(label: String, status: String, isComplete: Boolean) {
    // SpaceBetween keeps the label at the start and the status badge at the end, whatever the
    // label length.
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
        // The badge colours follow isComplete together with the row background.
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
