package com.renvovex.app.data

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps downloaded PDFs in cacheDir/renvovex_pdfs, the folder the FileProvider paths expose and
 * sign-out wipes, and reads them with the platform's PdfRenderer.
 */
class PdfDocumentHelper(context: Context) {
    private val appContext = context.applicationContext

    suspend fun savePdfBytesToCache(fileName: String, bytes: ByteArray): File = withContext(Dispatchers.IO) {
        val directory = File(appContext.cacheDir, "renvovex_pdfs").apply { mkdirs() }
        File(directory, fileName).apply { writeBytes(bytes) }
    }

    /** A file the renderer cannot open counts as zero pages; the preview then offers share and open only. */
    suspend fun getPageCount(file: File): Int = withContext(Dispatchers.IO) {
        runCatching {
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { it.pageCount }
            }
        }.getOrDefault(0)
    }

    /**
     * Renders one zero-based page at widthPx, keeping the page's aspect ratio, on white. Null when
     * the page cannot be rendered, which the preview shows as its fallback text.
     */
    suspend fun renderPage(file: File, pageIndex: Int, widthPx: Int): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    renderer.openPage(pageIndex).use { page ->
                        val heightPx = (widthPx.toLong() * page.height / page.width).toInt().coerceAtLeast(1)
                        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
                        // PDF pages are transparent where nothing is drawn.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap
                    }
                }
            }
        }.getOrNull()
    }

    fun buildShareIntent(file: File, title: String): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, contentUri(file))
            putExtra(Intent.EXTRA_SUBJECT, title)
            // The receiving app can read the content URI only through this grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return Intent.createChooser(sendIntent, title).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /** No chooser here, so startActivity throws when no app views PDFs and the caller can fall back to sharing. */
    fun buildViewIntent(file: File): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri(file), "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    private fun contentUri(file: File): Uri =
        FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", file)
}
