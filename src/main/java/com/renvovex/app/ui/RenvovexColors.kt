/*
 * Bundles the named colors that screens draw with into one object; the getters add alias names
 * that read the same stored colors, so changing tealPrimary also changes tealBright and
 * tealAccent.
 */
package com.renvovex.app.ui

import androidx.compose.ui.graphics.Color

class RenvovexColors(
    val tealPrimary: Color,
    val tealDark: Color,
    val tealContainer: Color,
    val amberSecondary: Color,
    val amberContainer: Color,
    val surfaceBg: Color,
    val cardBg: Color,
    val borderSubtle: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val successGreen: Color,
    val successContainer: Color,
    val warningAmber: Color,
    val warningContainer: Color,
    val errorRed: Color,
    val errorContainer: Color,
    val navyDeep: Color,
    val navyCard: Color,
    val goldAccent: Color,
    val goldBright: Color,
) {
    // Further names some screens read for the same roles.
    val tealBright: Color get() = tealPrimary
    val tealAccent: Color get() = tealPrimary
    val tealDarker: Color get() = tealDark
    val crimsonAccent: Color get() = errorRed
    /**
     * This returns errorRed itself, not errorContainer, so content on an error container uses the
     * full red.
     */
    val onErrorContainer: Color get() = errorRed
}
