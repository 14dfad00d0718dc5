/*
 * Formats timestamps in Dhaka local time, computes amounts still due, and prepares picked images
 * for upload or display. Both image functions read the whole URI on the IO dispatcher and share
 * decodeScaledBitmap, which downsamples by powers of two.
 */
package com.renvovex.app.ui.guest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GuestFormatting {
    /**
     * Parsed instants are shifted to this zone whatever offset the string carries.
     */
    private val dhakaZone = ZoneId.of("Asia/Dhaka")
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")
    private val timeOnlyFormatter = DateTimeFormatter.ofPattern("hh:mm a")

    fun formatDhakaDateTime(iso: String?): String {
        if (iso.isNullOrBlank()) return ""
        return try {
            OffsetDateTime.parse(iso)
                .atZoneSameInstant(dhakaZone)
                .format(dateTimeFormatter)
        } catch (_: Exception) {
            // Unparseable input keeps at most its first 16 characters, with T made a space.
            iso.take(16).replace('T', ' ')
        }
    }

    fun formatDhakaTimeRange(startsAtIso: String, endsAtIso: String?): String {
        val start = try {
            OffsetDateTime.parse(startsAtIso)
                .atZoneSameInstant(dhakaZone)
                .format(timeOnlyFormatter)
        } catch (_: Exception) {
            startsAtIso.take(16)
        }
        if (endsAtIso.isNullOrBlank()) return start
        val end = try {
            OffsetDateTime.parse(endsAtIso)
                .atZoneSameInstant(dhakaZone)
                .format(timeOnlyFormatter)
        } catch (_: Exception) {
            endsAtIso.take(16)
        }
        return "$start – $end"
    }

    fun computeDueAmount(totalStr: String, paidStr: String): Double {
        val total = totalStr.toDoubleOrNull() ?: 0.0
        val paid = paidStr.toDoubleOrNull() ?: 0.0
        // Unparseable amounts count as zero and overpayment clamps to zero: total "500" and paid
        // "650" give 0.0, while paid "abc" gives 500.0.
        return (total - paid).coerceAtLeast(0.0)
    }

    suspend fun readPickedImageCompressed(
        context: Context,
        uri: Uri,
        maxBytes: Int = 4 * 1024 * 1024,
        maxDimPx: Int = 1600,
    ): PickedImageBytes? = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val fileName = resolveFileName(context, uri) ?: "upload.jpg"
        val rawMime = resolver.getType(uri) ?: "image/jpeg"
        // Null when the stream can't be opened; the whole content is read into memory.
        val rawBytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@withContext null
        // Files within maxBytes in JPEG, PNG or WebP pass through untouched; anything else is
        // decoded and re-encoded.
        if (rawBytes.size <= maxBytes && rawMime in setOf("image/jpeg", "image/png", "image/webp")) {
            return@withContext PickedImageBytes(rawBytes, fileName, rawMime)
        }
        val bitmap = decodeScaledBitmap(rawBytes, maxDimPx) ?: return@withContext null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        // Output is always JPEG, so the extension becomes .jpg; a name without a dot just gets
        // .jpg appended.
        val outName = fileName.substringBeforeLast('.', fileName) + ".jpg"
        PickedImageBytes(out.toByteArray(), outName, "image/jpeg")
    }

    suspend fun decodePickedBitmap(
        context: Context,
        uri: Uri,
        maxDimPx: Int = 1080,
    ): Bitmap? = withContext(Dispatchers.IO) {
        val rawBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@withContext null
        decodeScaledBitmap(rawBytes, maxDimPx)
    }

    private fun decodeScaledBitmap(rawBytes: ByteArray, maxDimPx: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, bounds)
        // The bounds-only decode reads dimensions without pixels; non-positive sizes mean the
        // bytes didn't decode as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Doubles the sample until both sides fit within twice maxDimPx, so results may exceed
        // maxDimPx: 6000 px wide with maxDimPx 1600 stops at sample 2, giving 3000 px.
        while (bounds.outWidth / sample > maxDimPx * 2 || bounds.outHeight / sample > maxDimPx * 2) {
            sample *= 2
        }
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, opts)
    }

    /**
     * Any failure in the query yields null, and the caller then falls back to upload.jpg.
     */
    private fun resolveFileName(context: Context, uri: Uri): String? = runCatching {
        context.contentResolver.query(
            uri,
            arrayOf(android.provider.OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }
    }.getOrNull()
}
