package com.renvovex.app.ui

import androidx.compose.ui.graphics.Color

/**
 * A plain class rather than a data class, so two palettes holding identical colors still compare
 * unequal by reference.
 */
class RenvovexColors(
    val TealPrimary: Color,
    val TealDark: Color,
    val TealContainer: Color,
    val AmberSecondary: Color,
    val AmberContainer: Color,
    val SurfaceBg: Color,
    val CardBg: Color,
    val BorderSubtle: Color,
    val TextPrimary: Color,
    val TextMuted: Color,
    val SuccessGreen: Color,
    val SuccessContainer: Color,
    val WarningAmber: Color,
    val WarningContainer: Color,
    val ErrorRed: Color,
    val ErrorContainer: Color,
    val NavyDeep: Color,
    val NavyCard: Color,
    val GoldAccent: Color,
    val GoldBright: Color,
)
