package com.renvovex.app.ui.guest

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.data.CachedPdfDocument
import com.renvovex.app.data.PdfDocumentHelper
import com.renvovex.app.ui.EnStrings
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Paging of the preview. PdfRenderer has no pdfium under Robolectric, so the app's own flow sees
 * every document as one page; here the document says it has two.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfPreviewDialogTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        // The compose rule hosts its content in a bare ComponentActivity that the app's manifest does not list.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    @get:Rule
    val compose = createComposeRule()

    @Before
    @After
    fun cleanRoots() = forgetFileProviderRoots()

    @Test
    fun pagesWithinTheDocumentAndSharesIt() {
        val file = File(app.cacheDir, "renvovex_pdfs/epass.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        var dismissed = false
        val s = EnStrings
        compose.setContent {
            PdfPreviewDialog(CachedPdfDocument("E-Pass", file, 2), PdfDocumentHelper(app), s, { dismissed = true }, {})
        }
        compose.onNodeWithText("${s.pdfPagePrefix} 1 / 2").assertExists()
        compose.onNodeWithText(s.pdfNextPage).performClick()
        compose.onNodeWithText("${s.pdfPagePrefix} 2 / 2").assertExists()
        compose.onNodeWithText(s.pdfNextPage).assertIsNotEnabled()
        compose.onNodeWithText(s.pdfPreviousPage).performClick()
        compose.onNodeWithText("${s.pdfPagePrefix} 1 / 2").assertExists()
        compose.onNodeWithText(s.pdfShareLabel).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText(s.doneLabel).performClick()
        assertEquals(true, dismissed)
    }
}

/**
 * FileProvider keeps each authority's roots in a static map, while every Robolectric test has its
 * own data directory, so a test that shares a file starts and ends without them.
 */
internal fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
