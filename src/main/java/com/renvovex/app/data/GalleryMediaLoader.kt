package com.renvovex.app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads gallery photos and keeps the decoded bitmaps in memory, keyed by photo and size, up
 * to an eighth of the heap. clearAll drops them, e.g. when another user signs in.
 */
class GalleryMediaLoader(private val apiClient: RenvovexApiClient) {
    private val bitmaps = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /** A null or blank photoUlid, or bytes that do not decode, give null. */
    suspend fun loadPhotoBitmap(
        tenantHost: String,
        photoUlid: String?,
        bearerToken: String?,
        maxDimensionPx: Int,
    ): Bitmap? {
        val ulid = photoUlid?.takeIf { it.isNotBlank() } ?: return null
        val key = "$ulid@$maxDimensionPx"
        bitmaps.get(key)?.let { return it }
        val bytes = apiClient.downloadGalleryPhotoBytes(tenantHost, ulid, bearerToken)
        val bitmap = withContext(Dispatchers.Default) { decodeWithin(bytes, maxDimensionPx) } ?: return null
        bitmaps.put(key, bitmap)
        return bitmap
    }

    fun clearAll() {
        bitmaps.evictAll()
    }

    /** Halves the decoded size until neither side exceeds maxDimensionPx. */
    private fun decodeWithin(bytes: ByteArray, maxDimensionPx: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longestSide = maxOf(bounds.outWidth, bounds.outHeight)
        var sampleSize = 1
        // Rounded up, as a decoder may round the sampled size up.
        while ((longestSide + sampleSize - 1) / sampleSize > maxDimensionPx.coerceAtLeast(1)) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}
