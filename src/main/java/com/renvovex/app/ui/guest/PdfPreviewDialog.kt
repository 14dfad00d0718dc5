/*
 * Shows a cached PDF one page at a time in a full-screen dialog, with paging, share and
 * open-in-another-app actions. PdfPreviewDialog owns the state: the current page index, a
 * rendering flag and the last rendered bitmap. A LaunchedEffect asks PdfDocumentHelper to render
 * the page again each time the document or page index changes. PdfPreviewDialogBody gets those
 * state holders and reads them to pick a spinner, the page image or a fallback text. Its paging
 * buttons write the page index, which restarts the render. Share and open start intents built by
 * the helper, and failures are passed to onError.
 */
package com.renvovex.app.ui.guest

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.renvovex.app.data.CachedPdfDocument
import com.renvovex.app.data.PdfDocumentHelper
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors
import kotlin.math.max

/**
 * PdfPreviewDialog builds a new instance of this class each time it recomposes, so the class keeps
 * no state of its own. Everything it shows or changes lives in the passed-in state holders, which
 * survive recomposition.
 */
class PdfPreviewDialogBody(
    private val onDismiss: () -> Unit,
    private val document: CachedPdfDocument,
    private val strings: AppStrings,
    private val currentPage: MutableIntState,
    private val isRendering: MutableState<Boolean>,
    private val pageBitmap: MutableState<Bitmap?>,
    private val context: Context,
    private val pdfHelper: PdfDocumentHelper,
    private val onError: (String) -> Unit,
) {
    /**
     * Lays out three bands from top to bottom: a teal header, a page area that fills the remaining
     * height, and a white action area.
     */
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(rvColors().tealPrimary)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = document.title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Shows a 1-based page number. For example, index 2 of a 5-page document reads
                    // "3 / 5". The max keeps the total at least 1, so a document reporting 0 pages
                    // reads "1 / 1" instead of "1 / 0".
                    Text(
                        text = "${strings.pdfPagePrefix} ${currentPage.intValue + 1} / ${max(document.pageCount, 1)}",
                        color = Color.White.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                IconButton(onClick = onDismiss) { CloseIcon(strings) }
            }
            // weight(1f) gives this box all the height the header and action bands leave free.
            // verticalScroll lets a page image taller than that space be scrolled.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(Color(0xFFE2E8F0))
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The rendering flag is checked first, so the previous page's bitmap is hidden
                // while the next page renders. If a finished render leaves the bitmap null, the
                // fallback text is shown instead.
                when {
                    isRendering.value -> CircularProgressIndicator(color = rvColors().tealPrimary)
                    pageBitmap.value != null ->
                        Image(
                            bitmap = pageBitmap.value!!.asImageBitmap(),
                            contentDescription = document.title,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.FillWidth,
                        )
                    else -> Text(
                        text = strings.unablePreviewPdfInline,
                        color = rvColors().textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Paging buttons appear only when there are at least two pages. With a pageCount
                // of 0 or 1 the index stays at 0.
                if (document.pageCount > 1) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The click handler checks the bound again even though the button is
                        // disabled at that bound, so the index never drops below 0.
                        OutlinedButton(
                            onClick = {
                                if (currentPage.intValue > 0) currentPage.intValue -= 1
                            },
                            enabled = currentPage.intValue > 0,
                        ) {
                            PreviousPageLabel(strings)
                        }
                        OutlinedButton(
                            onClick = {
                                if (currentPage.intValue < document.pageCount - 1) {
                                    // For a 3-page document the index stops at 2. Changing the
                                    // index changes a key of the LaunchedEffect in
                                    // PdfPreviewDialog, which restarts the render for the new
                                    // page.
                                    currentPage.intValue += 1
                                }
                            },
                            enabled = currentPage.intValue < document.pageCount - 1,
                        ) {
                            NextPageLabel(strings)
                        }
                    }
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // runCatching catches any failure from startActivity, for example when no app
                    // accepts the share intent. The exception's message is reported, or
                    // noShareHandlerError if the message is null.
                    OutlinedButton(
                        onClick = {
                            runCatching { context.startActivity(pdfHelper.buildShareIntent(document.file, document.title)) }
                                .exceptionOrNull()
                                ?.let { onError(it.message ?: strings.noShareHandlerError) }
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        ShareLabel(strings)
                    }
                    Button(
                        onClick = {
                            // Falls back to sharing when no app can view the PDF directly.
                            runCatching { context.startActivity(pdfHelper.buildViewIntent(document.file)) }
                                .onFailure {
                                    // This runs only if the view intent failed, and the view
                                    // failure itself is not reported. If sharing fails too, its
                                    // message is reported, or noPdfAppError if the message is
                                    // null.
                                    runCatching { context.startActivity(pdfHelper.buildShareIntent(document.file, document.title)) }
                                        .exceptionOrNull()
                                        ?.let { onError(it.message ?: strings.noPdfAppError) }
                                }
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = rvColors().tealPrimary),
                    ) {
                        OpenLabel(strings)
                    }
                }
                // Both this button and the header close icon only call onDismiss. The dialog stays
                // on screen until the caller stops composing PdfPreviewDialog.
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                    DoneLabel(strings)
                }
            }
        }
    }
}

/** Full-screen preview of a cached PDF; the shown page is rendered again whenever it changes. */
@Composable
internal fun PdfPreviewDialog(
    document: CachedPdfDocument,
    pdfHelper: PdfDocumentHelper,
    strings: AppStrings,
    onDismiss: () -> Unit,
    onError: (String) -> Unit,
) {
    // Starting intents needs this Context, and the body cannot read LocalContext itself because it
    // is built outside a composable call.
    val context = LocalContext.current
    // The page index is keyed on the document, so opening a different document starts again at
    // page 0.
    val currentPage = remember(document) { mutableIntStateOf(0) }
    // Starts as true so the first frame shows the spinner rather than the fallback text before any
    // render has run.
    val isRendering = remember { mutableStateOf(true) }
    val pageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Runs on the first composition and again whenever the document or page index changes. A key
    // change cancels the previous effect's coroutine before the new one starts.
    LaunchedEffect(document, currentPage.intValue) {
        isRendering.value = true
        // Passes the 0-based page index. Whatever renderPage returns, including null, replaces the
        // previous bitmap.
        pageBitmap.value = pdfHelper.renderPage(document.file, currentPage.intValue, 1080)
        isRendering.value = false
    }
    // Turning off the platform default width lets the Surface fill the whole screen instead of the
    // narrower standard dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            PdfPreviewDialogBody(onDismiss, document, strings, currentPage, isRendering, pageBitmap, context, pdfHelper, onError)()
        }
    }
}

/**
 * A white tint keeps the icon visible on the teal header bar that holds it.
 */
@Composable
private fun CloseIcon(strings: AppStrings) = Icon(Icons.Default.Close, contentDescription = strings.closeLabel, tint = Color.White)

@Composable
private fun PreviousPageLabel(strings: AppStrings) = Text(strings.pdfPreviousPage)

@Composable
private fun NextPageLabel(strings: AppStrings) = Text(strings.pdfNextPage)

@Composable
private fun ShareLabel(strings: AppStrings) = Text(strings.pdfShareLabel)

@Composable
private fun OpenLabel(strings: AppStrings) = Text(strings.pdfOpenExternal)

/**
 * Label for the bottom dismiss button, which has the same effect as the header close icon.
 */
@Composable
private fun DoneLabel(strings: AppStrings) = Text(strings.doneLabel)
