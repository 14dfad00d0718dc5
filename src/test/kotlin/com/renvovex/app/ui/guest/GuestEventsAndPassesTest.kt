package com.renvovex.app.ui.guest

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 9: home, event registration, passes, manual payment, PDFs and push alerts, from sign-in. */
class GuestEventsAndPassesTest : GuestFlowBase() {

    @Test
    fun homeShowsEventsScheduleAnnouncementsAndTogglesPush() {
        signIn()
        compose.onNodeWithContentDescription(s.refreshLabel).performClick()
        tap("Career Mentorship Seminar")
        waitFor("Panel: careers abroad")
        tap("Grand Alumni Reunion")
        waitFor("Opening ceremony")
        assertTrue(has("Gates open at 9 am today") && has(s.pinnedBadge) && has(s.urgentBadge))
        tap(s.disablePushButton)
        waitFor(s.pushAlertsOff)
        tap(s.enablePushButton)
        waitFor(s.pushAlertsActive)
    }

    @Test
    fun registersTwoAttendeesAndSeesTheBalance() {
        signIn()
        tap(s.registerNowButton)
        tap("Next")
        tap(s.addAttendeeButton)
        type("${s.regFullNameLabel} 2", "Karim Akter")
        tap("Next")
        waitFor("2. Karim Akter")
        tap(s.submitRegistrationButton)
        waitFor(s.registrationCreatedMsg, substring = true)
        tap(s.doneLabel)
        tap(s.guestTabPasses)
        waitFor("${s.dueLabel}: 3000.00", substring = true)
    }

    @Test
    fun manualPaymentWithProofIsVerifiedAndIssuesThePass() {
        signIn()
        tap(s.guestTabPasses)
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("E-Pass QR").fetchSemanticsNodes().size == 2 }
        tap("Pay Balance")
        type(s.paymentAmountLabel, "")
        tap(s.submitPaymentSubmit)
        waitFor(s.enterValidAmountError)
        type(s.paymentAmountLabel, "250")
        type(s.txnReferenceLabel, "TXN-8842")
        tap(s.attachProofButton)
        pickImage()
        waitFor(s.proofAttachedLabel, substring = true)
        tap(s.submitPaymentSubmit)
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("E-Pass QR").fetchSemanticsNodes().size == 3 }
    }

    @Test
    fun epassAndReceiptPdfsOpenPageAndShare() {
        signIn()
        tap(s.guestTabPasses)
        tap("Download VIP Pass")
        waitFor("${s.pdfPagePrefix} 1 / 2")
        tap(s.pdfNextPage)
        waitFor("${s.pdfPagePrefix} 2 / 2")
        tap(s.pdfShareLabel)
        val shared = shadowOf(compose.activity).nextStartedActivity
        assertTrue(shared.action == Intent.ACTION_CHOOSER || shared.action == Intent.ACTION_SEND)
        tap(s.doneLabel)
        tap("View Receipt")
        waitFor("${s.pdfPagePrefix} 1 / 1")
    }
}
