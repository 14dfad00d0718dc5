/*
 * Drives sign-in and the app shell through AppDriver using its Bangla strings. Each test gets a
 * new driver, with its own started server, in @Before and stops it in @After. The tests cover
 * password validation, switching between volunteer and guest modes, logout, the fall back to guest
 * mode when a device is revoked, and account creation with a password mismatch.
 */
package com.renvovex.app.ui.shell

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.ui.EnStrings
import com.renvovex.stubs.server.StubStore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class AppShellTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var app: AppDriver

    /**
     * A new AppDriver starts a new server, so no state carries over between tests.
     */
    @Before fun start() { app = AppDriver(compose); app.launch() }
    @After fun stop() = app.stop()

    @Test
    fun guestSignsInThroughTheSignInScreenAndTheLanguageToggleSwitchesTheScaffold() {
        val s = app.s
        // An empty password skips the password field, so the form is submitted without one.
        app.signIn("01700000002", password = "")
        app.waitFor(s.hostPhonePasswordRequired)
        app.type(s.passwordLabel, "wrong-password")
        app.click(s.signInButton)
        app.waitFor("The phone/email or password is incorrect.")
        app.type(s.passwordLabel, StubStore.DEMO_PASSWORD)
        app.click(s.signInButton)
        app.waitFor(s.upcomingEventsTitle)
        // The guest account is given no volunteer-mode control.
        assertTrue(app.gone(s.volunteerModeLabel))

        // After the toggle the scaffold must show English texts, checked against EnStrings.
        app.click(s.langToggleLabel)
        app.waitFor(EnStrings.upcomingEventsTitle)
        app.waitFor(EnStrings.guestTabDirectory)
    }

    @Test
    fun volunteerSwitchesBetweenVolunteerAndGuestTabs() {
        val s = app.s
        app.signIn("01700000001")
        app.waitFor(s.tabScanner)
        app.click(s.guestModeLabel)
        app.waitFor(s.upcomingEventsTitle)
        // In guest mode the volunteer tabs must be gone.
        assertTrue(app.gone(s.tabScanner))
        app.click(s.volunteerModeLabel)
        app.waitFor(s.tabSync)
        app.click(s.logoutLabel)
        // Logout returns to the host screen.
        app.waitFor(s.tenantHostLabel)
    }

    @Test
    fun revokedDeviceDropsToGuestModeWithTheBanner() {
        val s = app.s
        app.signIn("01700000001")
        app.click(s.tabSync)
        app.waitFor("মহা পুনর্মিলনী") // signed in, and the reunion is chosen for the download
        // The device uid is revoked on the server after sign-in, so the download that follows is
        // the first call to meet the revocation.
        app.server.revokeDevice(ApplicationProvider.getApplicationContext<RenvovexApplication>().keystoreProvider.getOrCreateDeviceUid())
        app.click(s.downloadSnapshotButton)
        app.waitFor(s.deviceRevokedTitle)
        app.waitFor(s.upcomingEventsTitle)
        assertTrue(app.gone(s.volunteerModeLabel))
    }

    @Test
    fun newAlumnusCreatesAnAccountAndLandsOnTheGuestHome() {
        val s = app.s
        app.verifyHost()
        app.click(s.createAccountTab)
        app.type(s.regFullNameLabel, "Nadia Rahman")
        app.type(s.regPhoneLabel, "01812345678")
        app.type(s.passwordLabel, "secret-pass")
        // "secret-pas" is one character short of the password, which must trigger the mismatch
        // error.
        app.type(s.confirmPasswordLabel, "secret-pas")
        app.click(s.createAccountButton)
        app.waitFor(s.passwordMismatchError)
        app.type(s.confirmPasswordLabel, "secret-pass")
        app.click(s.createAccountButton)
        app.waitFor(s.upcomingEventsTitle)
    }
}
