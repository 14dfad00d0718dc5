package com.renvovex.app.ui.shell

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvovex.app.MainActivity
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.BnStrings
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import com.renvovex.stubs.server.StubStore
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android would, against the stand-in server, and works its screens by their texts. */
class AppDriver(private val compose: ComposeTestRule) {
    val server: StubApiServer = StubApiServer.start()
    val s: AppStrings = BnStrings

    fun launch() {
        FakeAndroidKeyStore.install()
        // On a device the manifest's startup provider initializes WorkManager; Robolectric does not run it.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        // Robolectric keeps statics between tests: the view model factory would still hold the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    fun stop() {
        scenario?.close()
        server.stop()
    }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitFor(text, substring)
        return compose.onAllNodesWithText(text, substring).onLast()
    }

    fun waitFor(text: String, substring: Boolean = false) = waitUntil {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Polls with short real pauses, so that work finishing on other threads (server, Room, OkHttp) reaches the main looper. */
    fun waitUntil(condition: () -> Boolean) =
        compose.waitUntil(30_000) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun gone(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()

    fun waitGone(text: String) = waitUntil { gone(text) }

    fun click(text: String, substring: Boolean = false) { node(text, substring).performClick(); compose.waitForIdle() }

    fun type(label: String, value: String) { node(label).performTextReplacement(value); compose.waitForIdle() }

    fun verifyHost() {
        type(s.tenantHostLabel, server.hostAndPort)
        click(s.testConnection)
        waitFor(s.connectedInstitution, substring = true)
    }

    fun signIn(identifier: String, password: String = StubStore.DEMO_PASSWORD) {
        verifyHost()
        type(s.phoneOrEmailLabel, identifier)
        if (password.isNotEmpty()) node(s.passwordLabel).performTextInput(password)
        click(s.signInButton)
    }

    /** The volunteer's way to an offline event: Sync tab, pick the reunion among the loaded events, download. */
    fun downloadSnapshot() {
        click(s.tabSync)
        click("মহা পুনর্মিলনী")
        click(s.downloadSnapshotButton)
        waitFor(s.offlineVaultReadyBadge)
    }

    /** The QR token of a seeded attendee's pass, as the guest's e-pass would show it. */
    fun token(attendeeName: String): String = synchronized(server.store.lock) {
        val uid = server.store.registrations.values.flatMap { it.attendees }.first { it.fullName == attendeeName }.uid
        server.store.passes.values.first { it.attendeeUid == uid }.token
    }
}
