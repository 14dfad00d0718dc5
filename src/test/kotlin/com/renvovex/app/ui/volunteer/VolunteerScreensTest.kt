/*
 * Drives the whole app on a simulated tall screen through AppDriver, one volunteer job per test.
 * Each test begins from the state start() builds: the app is launched, the volunteer's phone signs
 * in and the event snapshot is downloaded. From there it moves between tabs and acts only by
 * typing, clicking and waiting on the texts from app.s. AppDriver also owns the server, which a
 * test may stop to force the offline path, and stop() shuts everything down after each test.
 */
package com.renvovex.app.ui.volunteer

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renvovex.app.ui.shell.AppDriver
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each job from the app's start: the volunteer signs in and downloads the reunion's snapshot first. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class VolunteerScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var app: AppDriver
    /**
     * A getter, not a stored value: app is only set in start(), so reading it at construction
     * would throw.
     */
    private val s get() = app.s

    @Before fun start() {
        app = AppDriver(compose)
        app.launch()
        app.signIn("01700000001")
        app.downloadSnapshot()
    }

    @After fun stop() = app.stop()

    /**
     * Manual entry replaces the camera: the token goes into the manual QR field and verify is
     * pressed.
     */
    private fun scan(token: String) {
        app.type(s.enterQrManually, token)
        app.click(s.verifyButton)
    }

    @Test
    fun syncSendsTheQueuedCheckInAndTheCountsMoveToSynced() {
        app.waitFor("মহা পুনর্মিলনী")
        app.click(s.tabScanner)
        scan(app.token("Farhana Akter"))
        app.waitFor(s.validBadge)
        app.click(s.tabSync)
        app.click(s.syncNowButton)
        // After one check-in and a sync, the counts must read one synced and none pending.
        app.waitFor("${s.syncedLabel}: 1")
        app.waitFor("${s.pendingLabel}: 0")
        app.click(s.clearExpiredButton)
        app.waitFor(s.activeSnapshotNotExpiredMsg)
        app.click(s.closeLabel)
        app.waitGone(s.activeSnapshotNotExpiredMsg)
    }

    @Test
    fun scannerChecksInRefusesADuplicateUntilForcedAndRefusesATamperedToken() {
        // The counter code typed here is expected later, in the duplicate warning.
        app.type(s.counterCodeLabel, "GATE-09")
        app.click(s.tabScanner)
        app.waitFor(s.cameraPermissionRequired)
        app.waitFor(s.grantCameraPermission)
        scan(app.token("Farhana Akter"))
        app.waitFor(s.validBadge)
        app.click(s.clearLabel)
        scan(app.token("Karim Akter"))
        app.waitFor(s.validBadge)
        app.click(s.clearLabel)
        scan(app.token("Farhana Akter"))
        app.waitFor(s.alreadyCheckedInBadge)
        app.waitFor("GATE-09", substring = true)
        app.click(s.forceCheckInButton)
        app.waitFor(s.validBadge)
        app.click(s.clearLabel)
        val token = app.token("Sadia Islam")
        // Changes the character ten places from the end to one that surely differs (A becomes B,
        // anything else becomes A), so the token no longer matches and must be rejected.
        val i = token.length - 10
        scan(token.substring(0, i) + (if (token[i] == 'A') 'B' else 'A') + token.substring(i + 1))
        app.waitFor(s.rejectedBadge)
    }

    @Test
    fun searchFindsAnAttendeeOfflineAndManualCheckInCountsThem() {
        app.click(s.tabSearch)
        // The snapshot is expected to hold one checked-in attendee before anything is done here.
        app.waitFor("${s.checkedInCountLabel}: 1", substring = true)
        app.type(s.searchPlaceholder, "Ayaan")
        app.waitGone("Sadia Islam")
        app.click(s.manualCheckInButton)
        app.waitFor(s.checkedInTag)
        app.waitFor("${s.checkedInCountLabel}: 2", substring = true)
    }

    @Test
    fun distributionHandsOutAnItemUpToItsLimitThenRefuses() {
        app.click(s.tabDistribute)
        app.type(s.searchPlaceholder, app.token("Farhana Akter"))
        app.click(s.findLabel)
        app.waitFor("Farhana Akter")
        app.click("(${s.maxLabel} 2)", substring = true)
        app.click(s.confirmHandoverButton)
        app.waitFor("(1/2)", substring = true)
        app.click(s.confirmHandoverButton)
        app.waitFor("${s.limitReachedWarning} (2/2)")
        app.node(s.confirmHandoverButton).assertIsNotEnabled()
    }

    @Test
    fun spotRegistrationIssuesAPassOnlineAndQueuesOfflineWhenTheServerIsDown() {
        app.click(s.tabSpotReg)
        app.type(s.attendeeNameLabel, "Walk-in One")
        app.type(s.phoneNumberLabel, "01712345670")
        app.click(s.submitLabel)
        app.waitFor(s.spotIssuedOnline)
        app.click(s.dismissLabel)
        app.server.stop()
        app.type(s.attendeeNameLabel, "Walk-in Two")
        app.type(s.phoneNumberLabel, "01712345671")
        app.click(s.submitLabel)
        app.waitFor(s.spotQueuedOffline)
    }
}
