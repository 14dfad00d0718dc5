package com.renvovex.app.ui.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.renvovex.app.MainActivity
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (its name is outside surefire's test patterns): the
 * stand-in API server on 127.0.0.1:8000, then the app as Android starts it (RenvovexApplication,
 * MainActivity) with the stand-in keystore. It prints the texts of the first screen, saves the
 * screen as target/app-start.png and ends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StubApiServer.start(8000)
        try {
            FakeAndroidKeyStore.install()
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            compose.waitForIdle()
            fun texts(node: SemanticsNode): List<String> =
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifBlank { null }) +
                    node.children.flatMap(::texts)
            println("The app shows (institution host for sign-in: ${server.hostAndPort}):")
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            val png = File("target/app-start.png").absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen saved to $png")
        } finally {
            server.stop()
        }
    }
}
