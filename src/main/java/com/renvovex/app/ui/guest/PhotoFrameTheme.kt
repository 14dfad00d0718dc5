/*
 * Fixed frame palettes, each pairing English and Bengali labels with start, end and accent colours
 * packed as ARGB ints.
 */
package com.renvovex.app.ui.guest

import androidx.annotation.ColorInt

enum class PhotoFrameTheme(
    val labelEn: String,
    val labelBn: String,
    @ColorInt val startArgb: Int,
    @ColorInt val endArgb: Int,
    @ColorInt val accentArgb: Int,
) {
    TEAL_HERITAGE(
        labelEn = "Teal Heritage",
        labelBn = "টিল হেরিটেজ",
        startArgb = 0xFF0F766E.toInt(),
        endArgb = 0xFF064E3B.toInt(),
        accentArgb = 0xFFF59E0B.toInt(),
    ),
    ROYAL_AMBER(
        labelEn = "Royal Gold",
        labelBn = "রয়্যাল গোল্ড",
        startArgb = 0xFF1E293B.toInt(),
        endArgb = 0xFF0F172A.toInt(),
        accentArgb = 0xFFFBBF24.toInt(),
    ),
    EMERALD_EID(
        labelEn = "Emerald Eid",
        labelBn = "ঈদ পান্না",
        startArgb = 0xFF065F46.toInt(),
        endArgb = 0xFF115E59.toInt(),
        accentArgb = 0xFFFDE68A.toInt(),
    ),
}
