/*
 * Base for the guest UI tests. Before each test it clears FileProvider's cached roots and starts
 * the app through AppDriver. It then signs in with the guest's number, taps the language toggle by
 * its Bangla label (AppDriver's strings) and waits for the English home title. From then on the
 * English strings in s match the screen. After each test it stops the app and its server and
 * clears the roots again. The tap, count and wait helpers find nodes by text or content
 * description. pickImage answers whichever picker the screen has just started.
 */
package com.renvovex.app.ui.guest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.EnStrings
import com.renvovex.app.ui.shell.AppDriver
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app started as Android starts it, against a fresh stand-in server, signed in as the demo guest, in English. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
abstract class GuestFlowBase {
    /**
     * An empty rule is used because AppDriver launches MainActivity through ActivityScenario
     * rather than through the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    protected lateinit var app: AppDriver
    /**
     * These strings match the screen only after the toggle in signInAsGuest.
     */
    protected val s: AppStrings = EnStrings

    @Before
    fun signInAsGuest() {
        // The roots are cleared before launch, since cached roots point at an earlier test's data
        // directory.
        forgetFileProviderRoots()
        app = AppDriver(compose)
        app.launch()
        app.signIn("01700000002")
        // app.s is BnStrings, the language the app starts in, so the toggle is found by its Bangla
        // label.
        app.click(app.s.langToggleLabel)
        app.waitFor(s.upcomingEventsTitle)
    }

    @After
    fun stop() {
        app.stop()
        forgetFileProviderRoots()
    }

    /** Clicks the first (or last) node with the text, scrolled into view where it sits in a scrolling column. */
    protected fun tap(text: String, substring: Boolean = false, last: Boolean = false) {
        // Waiting first means onFirst or onLast never runs on an empty match.
        app.waitFor(text, substring)
        val nodes = compose.onAllNodesWithText(text, substring)
        val node = if (last) nodes.onLast() else nodes.onFirst()
        // performScrollTo throws for a node outside a scrolling container, so that failure is
        // ignored and the click still goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    protected fun count(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size

    protected fun countImages(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size

    protected fun waitUntil(condition: () -> Boolean) = app.waitUntil(condition)

    /**
     * single fails unless exactly one activity is resumed.
     */
    protected fun activity(): Activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()

    /** Answers the photo picker the screen just opened with a small PNG. */
    protected fun pickImage() {
        val activity = activity()
        // The picked image is a 64 by 48 red PNG written to the activity's cache directory.
        val file = File(activity.cacheDir, "picked.png")
        file.outputStream().use { out ->
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        // The OK result carries the file Uri and goes back to the exact intent the screen started.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }
}
