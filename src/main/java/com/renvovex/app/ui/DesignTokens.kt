/*
 * Pairs each colour role with a light and a dark Compose Color constant, each in its own field, so
 * callers read whichever theme's field they need; this object holds no logic and chooses no theme.
 */
package com.renvovex.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens used across the app, holding the light and dark values under semantic names.
 */
object DesignTokens {
    /**
     * Each value is a packed 0xAARRGGBB Long passed to Compose's Color, so the leading FF makes
     * every token here fully opaque.
     */
    val lightBg = Color(0xFFFAFAF9)
    val darkBg = Color(0xFF0B132B)
    val lightSurface = Color(0xFFFFFFFF)
    val darkSurface = Color(0xFF132043)
    val lightSurfaceMuted = Color(0xFFF5F5F4)
    val darkSurfaceMuted = Color(0xFF1A2947)
    val lightBorderFaint = Color(0xFFF0EEEC)
    val darkBorderFaint = Color(0xFF1C2B4E)
    val lightBorder = Color(0xFFE7E5E4)
    val darkBorder = Color(0xFF24365E)
    val lightBorderStrong = Color(0xFFD6D3D1)
    val darkBorderStrong = Color(0xFF354873)
    val lightBorderControl = Color(0xFFA8A29E)
    val darkBorderControl = Color(0xFF4C5F8A)
    val lightInk = Color(0xFF1C1917)
    val darkInk = Color(0xFFE8ECF4)
    val lightOnInk = Color(0xFFFFFFFF)
    /**
     * darkOnInk holds the same value as darkBg, and lightNavy and darkNavy both hold that value
     * too, so the navy role looks the same in both themes.
     */
    val darkOnInk = Color(0xFF0B132B)
    val lightNavy = Color(0xFF0B132B)
    val darkNavy = Color(0xFF0B132B)
    val lightInkSecondary = Color(0xFF44403C)
    val darkInkSecondary = Color(0xFFC2CADB)
    val lightInkMuted = Color(0xFF57534E)
    val darkInkMuted = Color(0xFF96A1B8)
    val lightInkFaint = Color(0xFF8C857C)
    val darkInkFaint = Color(0xFF6C7893)
    val lightPrimary = Color(0xFF0F766E)
    val darkPrimary = Color(0xFF2DD4BF)
    val lightOnPrimary = Color(0xFFFFFFFF)
    val darkOnPrimary = Color(0xFF042F2E)
    val lightPrimaryStrong = Color(0xFF115E59)
    val darkPrimaryStrong = Color(0xFF5EEAD4)
    /**
     * For primary, success, danger and info, the light on-container colour equals the dark
     * container colour (here 0xFF134E4A on both lines); they are separate fields, so editing one
     * leaves the other unchanged.
     */
    val lightPrimaryContainer = Color(0xFFCCFBF1)
    val darkPrimaryContainer = Color(0xFF134E4A)
    val lightOnPrimaryContainer = Color(0xFF134E4A)
    val darkOnPrimaryContainer = Color(0xFF99F6E4)
    val lightAccent = Color(0xFFD97706)
    val darkAccent = Color(0xFFFBBF24)
    val lightOnAccent = Color(0xFFFFFFFF)
    val darkOnAccent = Color(0xFF451A03)
    val lightAccentStrong = Color(0xFFB45309)
    val darkAccentStrong = Color(0xFFFCD34D)
    val lightAccentContainer = Color(0xFFFEF3C7)
    val darkAccentContainer = Color(0xFF3F2D0A)
    val lightOnAccentContainer = Color(0xFF78350F)
    val darkOnAccentContainer = Color(0xFFFDE68A)
    val lightSuccess = Color(0xFF15803D)
    val darkSuccess = Color(0xFF4ADE80)
    val lightSuccessContainer = Color(0xFFDCFCE7)
    val darkSuccessContainer = Color(0xFF14532D)
    val lightOnSuccessContainer = Color(0xFF14532D)
    val darkOnSuccessContainer = Color(0xFFBBF7D0)
    /**
     * Warning tokens repeat accent values: lightWarning matches lightAccentStrong, darkWarning
     * matches darkAccent, and both themes' warning container and on-container values match the
     * accent ones.
     */
    val lightWarning = Color(0xFFB45309)
    val darkWarning = Color(0xFFFBBF24)
    val lightWarningContainer = Color(0xFFFEF3C7)
    val darkWarningContainer = Color(0xFF3F2D0A)
    val lightOnWarningContainer = Color(0xFF78350F)
    val darkOnWarningContainer = Color(0xFFFDE68A)
    val lightDanger = Color(0xFFB91C1C)
    val darkDanger = Color(0xFFF87171)
    val lightDangerContainer = Color(0xFFFEE2E2)
    val darkDangerContainer = Color(0xFF7F1D1D)
    val lightOnDangerContainer = Color(0xFF7F1D1D)
    val darkOnDangerContainer = Color(0xFFFECACA)
    val lightInfo = Color(0xFF0B57D0)
    val darkInfo = Color(0xFF60A5FA)
    val lightInfoContainer = Color(0xFFDBEAFE)
    val darkInfoContainer = Color(0xFF1E3A8A)
    val lightOnInfoContainer = Color(0xFF1E3A8A)
    val darkOnInfoContainer = Color(0xFFBFDBFE)
}
