package com.renvovex.app.ui

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Type scale tokens used across the app (size, line height and weight, in sp).
 */
object DesignTypeTokens {
    val DisplaySize = 32.sp
    /**
     * Each line height is the size times the ratio in its trailing comment, e.g. 32 × 1.2 = 38.4.
     * Update both together.
     */
    val DisplayLineHeight = 38.4.sp // 1.2
    val DisplayWeight = FontWeight(800)
    val H1Size = 28.sp
    val H1LineHeight = 35.sp // 1.25
    val H1Weight = FontWeight(700)
    val H2Size = 22.sp
    val H2LineHeight = 28.6.sp // 1.3
    val H2Weight = FontWeight(700)
    val H3Size = 18.sp
    val H3LineHeight = 24.3.sp // 1.35
    val H3Weight = FontWeight(600)
    val BodySize = 16.sp // default body text
    val BodyLineHeight = 26.4.sp // 1.65
    val BodyWeight = FontWeight(400)
    val CaptionSize = 13.sp // smaller, secondary text
    val CaptionLineHeight = 19.5.sp // 1.5
    val CaptionWeight = FontWeight(500)
}
