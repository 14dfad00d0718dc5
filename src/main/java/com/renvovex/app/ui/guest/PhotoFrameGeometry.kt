/*
 * Pure helpers for the 1080-pixel square frame graphic: a centred square crop of the source image,
 * lenient hex colour parsing with a fallback, and the banner, headline and initials strings.
 * Nothing here holds state, so each function can be called alone and in any order.
 */
package com.renvovex.app.ui.guest

import androidx.annotation.ColorInt
import kotlin.math.min

object PhotoFrameGeometry {
    const val OUTPUT_SIZE_PX = 1080

    // Avatar placement on the final graphic (relative to 1080×1080 export bitmap).
    const val AVATAR_CENTER_X = 540f
    const val AVATAR_CENTER_Y = 470f
    const val AVATAR_RADIUS_PX = 210f

    /**
     * Takes the largest centred square. For example, 1200×800 gives side 800, left 200 and top 0,
     * so the bounds are 200,0,1000,800; odd leftovers round down.
     */
    fun computeCenterCropSquare(srcWidth: Int, srcHeight: Int): CropBounds {
        require(srcWidth > 0 && srcHeight > 0) { "Source bitmap dimensions must be positive." }
        val side = min(srcWidth, srcHeight)
        val left = (srcWidth - side) / 2
        val top = (srcHeight - side) / 2
        return CropBounds(
            left = left,
            top = top,
            right = left + side,
            bottom = top + side,
        )
    }

    @ColorInt
    fun parseColorSafe(hex: String?, @ColorInt fallbackArgb: Int): Int {
        if (hex.isNullOrBlank()) return fallbackArgb
        val clean = hex.trim().removePrefix("#")
        // Six digits get full alpha forced on, eight are read as ARGB, and any other length or
        // non-hex digit falls back.
        val parsed = when (clean.length) {
            6 -> clean.toLongOrNull(16)?.let { (0xFF000000L or it).toInt() }
            8 -> clean.toLongOrNull(16)?.toInt()
            else -> null
        }
        return parsed ?: fallbackArgb
    }

    fun buildAttendingBanner(isBn: Boolean): String {
        return if (isBn) "আমি যাচ্ছি • I AM ATTENDING" else "I AM ATTENDING • আমি যাচ্ছি"
    }

    fun buildHeadlineText(spec: PhotoFrameSpec): String {
        val title = spec.eventTitle.trim()
        return when {
            title.isNotEmpty() -> title
            spec.isBn -> "ঈদ ২০২৭ মহাপুনর্মিলনী"
            else -> "Eid 2027 Grand Reunion"
        }
    }

    fun buildInitials(name: String): String {
        // Splitting on whitespace runs skips empty words, so " mary  ann smith" gives MA.
        val parts = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (parts.isEmpty()) return "R"
        return parts.take(2)
            .mapNotNull { it.firstOrNull()?.uppercaseChar() }
            .joinToString("")
    }
}

/** Source rectangle of the square crop, in source bitmap pixels. */
data class CropBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)
