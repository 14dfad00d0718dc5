/*
 * Covers the guest's home screen, event registration, passes, manual payment and the PDF previews,
 * starting from the English signed-in state that GuestFlowBase sets up. Results are checked only
 * through the screen, by text or by image content description. The payment test sets the default
 * Locale to Bangla just while the payment form opens, then restores it in a finally block so the
 * rest of the test and later tests use the device locale.
 */
package com.renvovex.app.ui.guest

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 9: home, event registration, passes, manual payment, receipt and e-pass PDFs and push alerts, from sign-in. */
class GuestEventsAndPassesTest : GuestFlowBase() {

    @Test
    fun homeShowsEventsScheduleAnnouncementsAndTogglesPush() {
        waitUntil { countImages(s.refreshLabel) == 1 } // a spinner while the home data loads
        compose.onNodeWithContentDescription(s.refreshLabel).performClick()
        tap("Career Mentorship Seminar")
        app.waitFor("Panel: careers abroad")
        // Selecting a second event must replace the first event's schedule, which the following
        // check confirms.
        tap("Grand Alumni Reunion")
        app.waitFor("Opening ceremony")
        assertTrue(app.gone("Panel: careers abroad"))
        // The announcement and its pinned and urgent badges must each appear exactly once.
        waitUntil { count("Gates open at 9 am today") == 1 && count(s.pinnedBadge) == 1 && count(s.urgentBadge) == 1 }
        // Push is switched off and then back on, and each step waits for its own status text.
        tap(s.disablePushButton)
        app.waitFor(s.pushAlertsOff)
        tap(s.enablePushButton)
        app.waitFor(s.pushAlertsActive)
    }

    @Test
    fun registersTwoAttendeesAndSeesTheBalance() {
        tap(s.registerNowButton) // the reunion, the first event
        tap("Next")
        tap(s.addAttendeeButton)
        app.type("${s.regFullNameLabel} 2", "Karim Akter")
        tap("Next")
        app.waitFor("2. Karim Akter")
        tap(s.submitRegistrationButton)
        // The created message is matched as a substring because the line around it holds more
        // text.
        app.waitFor(s.registrationCreatedMsg, substring = true)
        tap(s.doneLabel)
        tap(s.guestTabPasses)
        app.waitFor("${s.dueLabel}: 3000.00", substring = true)
    }

    @Test
    fun manualPaymentWithProofIsVerifiedAndIssuesThePass() {
        tap(s.guestTabPasses)
        waitUntil { countImages("E-Pass QR") == 2 }
        val deviceLocale = Locale.getDefault()
        Locale.setDefault(Locale("bn", "BD")) // a Bangla phone writes numbers in its own digits
        try {
            tap("Pay Balance")
            app.waitFor("250.00") // the seminar's due, prefilled as a number the form reads back
        } finally {
            Locale.setDefault(deviceLocale)
        }
        // Clearing the amount and submitting must raise the valid-amount error before correct
        // values are entered.
        app.type(s.paymentAmountLabel, "")
        tap(s.submitPaymentSubmit)
        app.waitFor(s.enterValidAmountError)
        app.type(s.paymentAmountLabel, "250")
        app.type(s.txnReferenceLabel, "TXN-8842")
        tap(s.attachProofButton)
        pickImage()
        app.waitFor(s.proofAttachedLabel, substring = true)
        tap(s.submitPaymentSubmit)
        waitUntil { countImages("E-Pass QR") == 3 }
        tap("View Receipt")
        waitUntil { count("${s.pdfPagePrefix} 1 / 1") == 1 }
        // last picks the final Done node, which is the open receipt preview's, not an earlier one.
        tap(s.doneLabel, last = true)
        tap("Download VIP Pass")
        // The VIP pass preview must report two pages, and Next must then reach page 2 of 2.
        waitUntil { count("${s.pdfPagePrefix} 1 / 2") == 1 }
        tap(s.pdfNextPage)
        waitUntil { count("${s.pdfPagePrefix} 2 / 2") == 1 }
    }
}
