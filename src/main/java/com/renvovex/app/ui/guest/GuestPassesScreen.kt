/*
 * Renders the guest's offline pass vault as one scrolling column: an availability badge with a
 * refresh action, an admit card and money receipt for each cached pass, then a card for each
 * cached registration with its balance, attendees and payments. Cached pass and registration lists
 * come in as parameters, while live payments, payment methods, loading flags and the active PDF
 * preview come from GuestUiState. Every user action is handed back through callbacks, so the
 * screen holds no data of its own apart from the registration chosen for a manual payment. Two
 * dialogs sit above the column and are driven by state: a PDF preview shown whenever the UI state
 * carries a document, and a manual payment form shown while a registration is selected.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.OfflinePin
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.GuestPassCacheEntity
import com.renvovex.app.core.GuestRegistrationCacheEntity
import com.renvovex.app.data.EventAttendeeDto
import com.renvovex.app.data.PdfDocumentHelper
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.GuestUiState
import com.renvovex.app.ui.rvColors
import com.renvovex.app.ui.volunteer.QrBitmapHelper

/**
 * FlowRow, used for the attendee chips further down, is experimental layout API and needs this
 * opt-in. Status comparisons in this function are exact, case-sensitive string matches. A status
 * spelled any other way falls through to the default branch of whichever check reads it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GuestPassesScreen(
    strings: AppStrings,
    guestState: GuestUiState,
    cachedRegistrations: List<GuestRegistrationCacheEntity>,
    cachedPasses: List<GuestPassCacheEntity>,
    pdfHelper: PdfDocumentHelper,
    decodeAttendees: (attendeesJson: String) -> List<EventAttendeeDto>,
    onRefresh: () -> Unit,
    onSubmitManualPayment: (
        registrationUlid: String,
        paymentMethodUlid: String,
        amount: Double,
        transactionReference: String?,
        senderMsisdn: String?,
        notes: String?,
        proofFileBytes: ByteArray?,
        proofFileName: String?,
        proofFileMimeType: String?,
        onSuccess: () -> Unit
    ) -> Unit,
    onOpenReceiptPdf: (paymentUlid: String, filenameSuffix: String) -> Unit,
    onOpenEpassPdf: (passUlid: String, passCode: String) -> Unit,
    onDismissPdfPreview: () -> Unit,
    onError: (String) -> Unit
) {
    // Holds the registration whose balance is being paid. Null keeps the manual payment dialog
    // closed. The Pay Balance button sets it, and dismissal or a successful submit clears it.
    // Plain remember keeps it across recompositions, but it is lost when the activity is
    // recreated.
    var paymentTargetReg by remember { mutableStateOf<GuestRegistrationCacheEntity?>(null) }
    
    // The preview's visibility belongs to the caller. Dismissing only calls onDismissPdfPreview,
    // and the dialog stays on screen until guestState.activePdfPreview becomes null.
    guestState.activePdfPreview?.let { pdf ->
        PdfPreviewDialog(
            document = pdf,
            pdfHelper = pdfHelper,
            strings = strings,
            onDismiss = onDismissPdfPreview,
            onError = onError
        )
    }

    // The dialog returns a proof object, which is split into three nullable arguments, so no proof
    // means null bytes, name and MIME type. The last argument clears the selection and closes the
    // dialog only on success. If submission fails, the dialog stays open with what the user
    // entered.
    paymentTargetReg?.let { reg ->
        ManualPaymentDialog(
            registration = reg,
            paymentMethods = guestState.paymentMethods,
            isSubmitting = guestState.isSubmittingPayment,
            strings = strings,
            onDismiss = { paymentTargetReg = null },
            onSubmit = { method, amount, txn, phone, notes, proof ->
                onSubmitManualPayment(
                    paymentTargetReg!!.publicId,
                    method,
                    amount,
                    txn,
                    phone,
                    notes,
                    proof?.bytes,
                    proof?.fileName,
                    proof?.mimeType,
                    { paymentTargetReg = null }
                )
            }
        )
    }

    // Everything sits in one verticalScroll column rather than a lazy list, so every pass card and
    // registration card is composed at once, however long the lists are.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── Offline Ready badge ──────────────────────────────────────────────
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = rvColors().successContainer
        ) {
            // SpaceBetween pushes the refresh button to the far edge of the badge.
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The 1f weight lets the badge label take all the width the refresh button leaves,
                // so a long translated label wraps instead of pushing the button off screen.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.OfflinePin, contentDescription = null, tint = rvColors().successGreen)
                    Text(strings.offlineVaultReadyBadge, style = MaterialTheme.typography.labelLarge, color = rvColors().successGreen)
                }
                // The button stays clickable while passes load. Only its content changes, so
                // onRefresh can be called again during a load.
                IconButton(onClick = onRefresh) {
                    // While loading, a 20dp spinner with a thin stroke replaces the refresh icon
                    // and keeps the button's footprint about the same.
                    if (guestState.isLoadingPasses) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Default.Refresh, contentDescription = strings.refreshLabel, tint = rvColors().successGreen)
                    }
                }
            }
        }

        // ── My E-Passes ──────────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Default.QrCode2, contentDescription = null, tint = rvColors().tealPrimary)
            Text(strings.myPassesTitle, style = MaterialTheme.typography.titleMedium)
        }
        // An empty pass list shows the hint card, and the registrations section below still
        // renders.
        if (cachedPasses.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Text(
                    text = strings.noPassesYetHint,
                    modifier = Modifier.padding(16.dp),
                    color = rvColors().textMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Maps each registration id to one approved payment. associateBy keeps the last
            // element for a repeated key, so with two approved payments for registration R, the
            // one later in guestState.payments is the one linked to R's pass.
            val approvedPaymentByReg = guestState.payments
                .filter { it.verificationStatus == "approved" }
                .associateBy { it.registrationUlid }

            // A pass whose registration has no approved payment can still get a receipt button
            // through the URL fallback below.
            cachedPasses.forEach { pass ->
                val qrBitmap = remember(pass.qrPayload) {
                    // The bitmap is remembered per qrPayload, so a recomposition does not redraw
                    // the code, but a changed payload does. The helper's result may be null, and
                    // the QR plate handles that case.
                    QrBitmapHelper.generateQrBitmap(pass.qrPayload, 520)
                }
                // Only the exact status "active" counts as active. Any other value paints the pill
                // red and hides the pass download button.
                val isActive = pass.status == "active"
                val approvedPayment = approvedPaymentByReg[pass.registrationUlid]
                // The receipt id comes from the approved payment when there is one. Otherwise it
                // is parsed from the pass's receiptUrl. If both are missing, it stays null and the
                // receipt button is not shown.
                val receiptPaymentUlid = approvedPayment?.publicId
                    ?: extractPaymentUlidFromReceiptUrl(pass.receiptUrl)
                // Looks up the cached registration with the pass's registration id. It is null
                // when that registration is not in the cache, and only the paid or partial badge
                // reads it.
                val matchingReg = cachedRegistrations.firstOrNull { it.publicId == pass.registrationUlid }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // ── 1. E-Pass/Admit Card ──
                    val cardBgColor = Color(0xFF0B132B) // Dark card bg
                    // The admit card uses a fixed dark container, so every colour inside it is a
                    // literal rather than a theme value.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = cardBgColor
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                    ) {
                        Column(
                            modifier = Modifier.padding(18.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Event Header Line with Active/Inactive status
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The 1f weight keeps the title column from squeezing the status
                                // pill on the right.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = if (strings.isBn) "আপনার রিইউনিয়ন ই-পাস (E-Pass)" else "Your Reunion E-Pass",
                                        color = Color(0xFFFBBF24), // Amber accent
                                        fontWeight = FontWeight.Black,
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                    // Picks the title in the current language and falls back to
                                    // the other language when it is blank. For example, with isBn
                                    // true and an empty eventTitleBn, eventTitleEn is shown. The
                                    // elvis binds inside each if/else branch, not across the whole
                                    // expression.
                                    val title = if (strings.isBn) pass.eventTitleBn.takeIf { it.isNotBlank() } ?: pass.eventTitleEn else pass.eventTitleEn.takeIf { it.isNotBlank() } ?: pass.eventTitleBn
                                    Text(
                                        text = title,
                                        color = Color.White.copy(alpha = 0.85f),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    // A pass without a start time shows no date line. Dhaka-local
                                    // formatting is done by GuestFormatting.
                                    pass.startsAt?.let { starts ->
                                        Text(
                                            text = GuestFormatting.formatDhakaDateTime(starts),
                                            color = Color(0xFF94A3B8),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }

                                // isActive switches the pill's fill, border and dot together, so
                                // they cannot disagree. The fill is the border colour at 20%
                                // alpha.
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = (if (isActive) Color(0xFF10B981) else Color(0xFFEF4444)).copy(alpha = 0.2f),
                                    border = BorderStroke(1.dp, if (isActive) Color(0xFF10B981) else Color(0xFFEF4444))
                                ) {
                                    // The dot and its label sit in one row so the pill sizes to
                                    // fit both.
                                    Row(
                                        modifier = Modifier.padding(8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // Clipping to CircleShape before background makes the 8dp
                                        // box draw as a round dot.
                                        Box(
                                            modifier = Modifier
                                                .size(8.dp)
                                                .clip(CircleShape)
                                                .background(if (isActive) Color(0xFF10B981) else Color(0xFFEF4444))
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // Labels are inline literals for both languages, not
                                        // AppStrings entries, so translating them means editing
                                        // this expression.
                                        Text(
                                            text = if (isActive) (if (strings.isBn) "অপারেশনাল এবং সক্রিয় (Active)" else "Operational & Active") else (if (strings.isBn) "নিষ্ক্রিয় (Inactive)" else "Inactive Status"),
                                            color = if (isActive) Color(0xFFA7F3D0) else Color(0xFFFECACA),
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                    }
                                }
                            }

                            // Large QR center plate
                            Surface(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                                shape = RoundedCornerShape(16.dp),
                                color = Color.White,
                                shadowElevation = 4.dp
                            ) {
                                Box(
                                    modifier = Modifier.padding(20.dp).fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // If bitmap generation fails, the white plate still renders,
                                    // with a short text in place of the code.
                                    if (qrBitmap != null) {
                                        Image(
                                            bitmap = qrBitmap,
                                            contentDescription = "E-Pass QR",
                                            modifier = Modifier.size(260.dp)
                                        )
                                    } else {
                                        Text("QR Error")
                                    }
                                }
                            }

                            // Guest Details
                            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // The attendee name and pass code come straight from the cached
                                // pass and are not formatted.
                                Text(
                                    text = pass.attendeeName,
                                    color = Color.White,
                                    fontWeight = FontWeight.Black,
                                    style = MaterialTheme.typography.titleLarge
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = Color.White.copy(alpha = 0.15f)
                                    ) {
                                        Text(
                                            text = pass.passCode,
                                            color = Color.White,
                                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                            style = MaterialTheme.typography.labelSmall,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    // The size chip needs a non-null, non-blank size. A blank
                                    // string hides the chip here.
                                    if (!pass.tShirtSize.isNullOrBlank()) {
                                        Surface(
                                            shape = RoundedCornerShape(6.dp),
                                            color = Color(0xFFF59E0B).copy(alpha = 0.2f),
                                            border = BorderStroke(1.dp, Color(0xFFF59E0B).copy(alpha = 0.5f))
                                        ) {
                                            // The "Size:" prefix is fixed English, whichever
                                            // language is active.
                                            Text(
                                                text = "Size: ${pass.tShirtSize}",
                                                color = Color(0xFFF59E0B),
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }
                            }

                            // View Pass PDF button inside card
                            if (isActive) {
                                // Only active passes can be downloaded. Both PDF buttons on this
                                // screen are disabled while guestState.isOpeningPdf is set, which
                                // stops a second open from starting during one already running.
                                Button(
                                    onClick = { onOpenEpassPdf(pass.passUlid, pass.passCode) },
                                    modifier = Modifier.fillMaxWidth().height(48.dp),
                                    enabled = !guestState.isOpeningPdf,
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B))
                                ) {
                                    // The icon and text share one tint so they read as a single
                                    // label on the filled button.
                                    Icon(Icons.Default.Download, contentDescription = null, tint = Color(0xFF0F172A))
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(
                                        text = if (strings.isBn) "VIP পাস ডাউনলোড করুন" else "Download VIP Pass",
                                        color = Color(0xFF0F172A),
                                        fontWeight = FontWeight.Black
                                    )
                                }
                            }
                        }
                    }

                    // ── 2. Digital Money Receipt ──
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
                    ) {
                        Column(
                            modifier = Modifier.padding(18.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // Receipt Header
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // A 40dp circle with the icon padded by 8dp leaves the icon
                                    // 24dp inside the badge.
                                    Surface(
                                        modifier = Modifier.size(40.dp),
                                        shape = CircleShape,
                                        color = Color(0xFF0F766E).copy(alpha = 0.1f)
                                    ) {
                                        Icon(
                                            Icons.Default.Receipt,
                                            contentDescription = null,
                                            tint = Color(0xFF0F766E),
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                    Column {
                                        Text(
                                            text = if (strings.isBn) "ডিজিটাল মানি রসিদ" else "Digital Money Receipt",
                                            color = Color(0xFF0F172A),
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.titleMedium
                                        )
                                        // The registration number stands in as the receipt's
                                        // subtitle.
                                        Text(
                                            text = pass.registrationNumber,
                                            color = Color(0xFF64748B),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }

                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = Color(0xFF10B981).copy(alpha = 0.12f)
                                ) {
                                    // Only a matching registration with status "paid" shows the
                                    // paid label. Any other status, or no cached registration,
                                    // shows the partial label. The badge keeps its success
                                    // colouring either way.
                                    Text(
                                        text = if (matchingReg?.status == "paid") strings.paymentStatusPaid else strings.paymentStatusPartial,
                                        color = Color(0xFF10B981),
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }

                            // Distribution item status breakdown
                            HorizontalDivider(color = Color(0xFFF1F5F9))
                            // The section heading is a fixed English literal.
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(
                                    text = "Gate & Counter Items - On-day item Distribution",
                                    color = Color(0xFF334155),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.labelMedium
                                )

                                // Distribution list
                                DistributionChecklistItem(
                                    label = if (strings.isBn) "গেইট প্রবেশ (Gate Entry)" else "Gate Entry",
                                    status = if (strings.isBn) "✓ উপস্থিত" else "✓ Present",
                                    isComplete = true
                                )
                                // A null size gives the plain received text. Any non-null size,
                                // even blank, is added in parentheses.
                                DistributionChecklistItem(
                                    label = if (strings.isBn) "টি-শার্ট ও গিফট (T-Shirt & Gift)" else "T-Shirt & Gift Pack",
                                    status = if (pass.tShirtSize == null) (if (strings.isBn) "✓ প্রাপ্ত" else "✓ Received") else (if (strings.isBn) "✓ প্রাপ্ত (${pass.tShirtSize})" else "✓ Received (${pass.tShirtSize})"),
                                    isComplete = true
                                )
                                // Like the entry row, this row is always marked complete.
                                DistributionChecklistItem(
                                    label = if (strings.isBn) "সকালের নাস্তা (Breakfast)" else "Breakfast",
                                    status = if (strings.isBn) "✓ অনুমোদিত" else "✓ Included",
                                    isComplete = true
                                )
                                // This row is the one item passed with isComplete set to false.
                                DistributionChecklistItem(
                                    label = if (strings.isBn) "দুপুরের খাবার (Lunch)" else "Grand Lunch",
                                    status = if (strings.isBn) "⏳ বাকি" else "Pending",
                                    isComplete = false
                                )
                            }

                            // The receipt button appears only when an id was found, from the
                            // approved payment or the URL.
                            if (!receiptPaymentUlid.isNullOrBlank()) {
                                // The filename suffix uses the approved payment's receipt number.
                                // When the id came from the URL fallback, approvedPayment is null
                                // and the pass code is used instead.
                                OutlinedButton(
                                    onClick = {
                                        onOpenReceiptPdf(
                                            receiptPaymentUlid,
                                            approvedPayment?.receiptNumber ?: pass.passCode
                                        )
                                    },
                                    modifier = Modifier.fillMaxWidth().height(48.dp),
                                    enabled = !guestState.isOpeningPdf,
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    Icon(Icons.Default.Download, contentDescription = null)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(if (strings.isBn) "রসিদ দেখুন" else "View Receipt")
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── My Registrations ─────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This header is always shown, even when the pass section above had content.
            Icon(Icons.Default.ConfirmationNumber, contentDescription = null, tint = rvColors().tealPrimary)
            Text(strings.myRegistrationsTitle, style = MaterialTheme.typography.titleMedium)
        }

        // An empty registration list shows only the hint, with no payment action.
        if (cachedRegistrations.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Text(
                    text = strings.noRegistrationsYetHint,
                    modifier = Modifier.padding(16.dp),
                    color = rvColors().textMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Each registration card works from that registration's own payments and decoded
            // attendees.
            cachedRegistrations.forEach { reg ->
                val due = GuestFormatting.computeDueAmount(reg.totalAmount, reg.paidAmount)
                // Scans every payment for each registration, so the work grows with registrations
                // times payments.
                val regPayments = guestState.payments.filter { it.registrationUlid == reg.publicId }
                // Attendee JSON is decoded again only when attendeesJson changes, not on every
                // recomposition.
                val attendees = remember(reg.attendeesJson) { decodeAttendees(reg.attendeesJson) }
                // A single payment awaiting verification is enough to mark the registration as
                // pending.
                val hasPendingVerification = regPayments.any { it.verificationStatus == "pending" }

                // The first match wins: paid, then partially_paid, then a pending payment, then
                // the raw status. For example, status "pending_payment" with a pending payment
                // shows the pending label in amber. Without one it shows "PENDING_PAYMENT" in
                // error red.
                val (statusLabel, statusBg, statusFg) = when {
                    // rvColors() is read for each branch, so the colours follow the active theme.
                    reg.status == "paid" -> Triple(strings.paymentStatusPaid, rvColors().successContainer, rvColors().successGreen)
                    reg.status == "partially_paid" -> Triple(strings.paymentStatusPartial, rvColors().amberContainer, rvColors().warningAmber)
                    hasPendingVerification -> Triple(strings.paymentStatusPending, rvColors().amberContainer, rvColors().warningAmber)
                    else -> Triple(reg.status.uppercase(), rvColors().errorContainer, rvColors().errorRed)
                }

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    // The card stacks its header, amounts, attendees, payments and action with 8dp
                    // gaps.
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                // No fallback here: when isBn is set, a blank Bengali title shows
                                // as empty text.
                                Text(
                                    text = if (strings.isBn) reg.eventTitleBn else reg.eventTitleEn,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                // The proxy marker appears only for proxy registrations, as a
                                // bracketed suffix after the primary name.
                                Text(
                                    text = "${reg.registrationNumber} • ${reg.primaryFullName}${if (reg.isProxy) " (${strings.proxyMode})" else ""}",
                                    color = rvColors().textMuted,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // The badge colours come from the status triple chosen above.
                            Surface(shape = RoundedCornerShape(8.dp), color = statusBg) {
                                Text(
                                    text = statusLabel,
                                    color = statusFg,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            // The total prints the amount's default toString, while the due amount
                            // below is formatted to two decimals, so the two can differ in
                            // precision.
                            Text("${strings.totalFeeLabel}: ${reg.totalAmount} ${reg.currency}", style = MaterialTheme.typography.bodyMedium)
                            // String.format uses the default locale, so the decimal separator in
                            // the due amount follows the device setting.
                            Text(
                                "${strings.paidAmountLabel}: ${reg.paidAmount} • ${strings.dueLabel}: ${"%.2f".format(due)}",
                                color = if (due > 0) rvColors().warningAmber else rvColors().successGreen,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }

                        // Visual list of primary guest and companions
                        if (attendees.isNotEmpty()) {
                            // FlowRow wraps attendee chips onto more lines instead of clipping
                            // them. The whole row is skipped when decoding gave no attendees.
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Each decoded attendee gets its own chip.
                                attendees.forEach { attendee ->
                                    Surface(shape = RoundedCornerShape(8.dp), color = rvColors().successContainer) {
                                        Text(
                                            text = attendee.fullName,
                                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }

                        // Display received payment receipts with download action
                        if (regPayments.isNotEmpty()) {
                            // The divider appears only when there are payments to list below it.
                            HorizontalDivider()
                            // Every payment is listed whatever its verification state, including
                            // pending and rejected ones.
                            regPayments.forEach { pay ->
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        // The verification status is shown raw in parentheses,
                                        // uppercased provider code first.
                                        Text(
                                            text = "${pay.providerCode.uppercase()} • ${pay.amount} ${pay.currency} (${pay.verificationStatus})",
                                            style = MaterialTheme.typography.labelLarge
                                        )
                                        // The transaction reference is added only when present, so
                                        // a null reference leaves just the receipt number.
                                        Text(
                                            text = "${pay.receiptNumber}${pay.transactionReference?.let { " • Trx: $it" } ?: ""}",
                                            color = rvColors().textMuted,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                    // Both approval and a non-blank receiptPdfUrl are needed. The
                                    // URL only controls visibility, since the callback is given
                                    // the payment's publicId and receipt number.
                                    if (pay.verificationStatus == "approved" && !pay.receiptPdfUrl.isNullOrBlank()) {
                                        OutlinedButton(
                                            onClick = { onOpenReceiptPdf(pay.publicId, pay.receiptNumber) },
                                            enabled = !guestState.isOpeningPdf
                                        ) {
                                            Icon(Icons.Default.Download, contentDescription = null)
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text(if (strings.isBn) "রসিদ দেখুন" else "View Receipt")
                                        }
                                    }
                                }
                            }
                        }

                        // Payment action for unpaid balance
                        if (due > 0.0 && reg.status != "cancelled") {
                            // The button is shown only when the due amount is positive and the
                            // registration is not cancelled. Tapping it selects this registration,
                            // which opens the manual payment dialog at the top of the screen.
                            Button(
                                onClick = { paymentTargetReg = reg },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = rvColors().amberSecondary)
                            ) {
                                // The button label is an inline literal for each language.
                                Text(if (strings.isBn) "বকেয়া পরিশোধ করুন" else "Pay Balance")
                            }
                        }
                    }
                }
            }
        }
        // Bottom spacer so the last card does not sit flush against the end of the scroll area.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/**
 * Pulls the payment id out of a receipt URL. It returns null for a null or blank URL and for any
 * URL without the expected path segment.
 */
private fun extractPaymentUlidFromReceiptUrl(receiptUrl: String?): String? {
    if (receiptUrl.isNullOrBlank()) return null
    // find is not anchored, so any host prefix or query suffix is allowed. The id must be exactly
    // 26 ASCII letters or digits, followed directly by "/receipt.pdf". A 27-character segment
    // fails, because the 27th character sits where the slash must be. The regex is compiled anew
    // on each call.
    val regex = """/payments/([0-9A-Za-z]{26})/receipt\.pdf""".toRegex()
    val match = regex.find(receiptUrl)
    return match?.groupValues?.getOrNull(1)
}
