package com.renvovex.app.ui.guest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.renvovex.app.MainActivity
import com.renvovex.app.ui.BnStrings
import com.renvovex.app.ui.EnStrings
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import com.renvovex.stubs.server.StubStore
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app against a fresh stand-in server and signs in as the demo guest, in English. */
@RunWith(RobolectricTestRunner::class)
abstract class GuestFlowBase {
    protected val server: StubApiServer = FakeAndroidKeyStore.install().let { StubApiServer.start() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    protected val s = EnStrings

    @After
    fun stopServer() = server.stop()

    protected fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    protected fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(20_000) { has(text, substring) }

    protected fun tap(text: String, substring: Boolean = false, index: Int = 0) {
        waitFor(text, substring)
        val node = compose.onAllNodesWithText(text, substring)[index]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    protected fun type(label: String, value: String) {
        waitFor(label)
        val node = compose.onAllNodes(hasText(label) and hasSetTextAction())[0]
        runCatching { node.performScrollTo() }
        node.performTextReplacement(value)
    }

    protected fun signIn(phone: String = "01700000002") {
        tap(BnStrings.langToggleLabel) // the app starts in Bengali
        type(s.tenantHostLabel, server.hostAndPort)
        type(s.phoneOrEmailLabel, phone)
        type(s.passwordLabel, StubStore.DEMO_PASSWORD)
        tap(s.signInButton)
        waitFor(s.guestTabHome)
    }

    /** Answers the photo picker the screen just opened with a small PNG. */
    protected fun pickImage() {
        val activity = compose.activity
        val file = File(activity.cacheDir, "picked.png")
        file.outputStream().use { out ->
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }
}
