/*
 * Builds the app's Compose theme from design tokens: a font family over two bundled typefaces, a
 * Material typography set, a light and a dark Material color scheme, and a matching pair of
 * app-specific RenvovexColors palettes. RenvovexTheme takes one darkTheme flag and provides the
 * chosen RenvovexColors through LocalRenvovexColors. It then wraps the content in MaterialTheme
 * with the matching scheme and the shared typography. Inside that content, rvColors() returns the
 * app palette, while MaterialTheme exposes the Material scheme and text styles. The palettes are
 * built by functions on demand, whereas the schemes, typography and font family are file-level
 * values built once.
 */
package com.renvovex.app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.renvovex.app.R

/**
 * Nine entries over two font resources: plusjakartasans at weights 400 to 800 and notosansbengali
 * at 400 to 700, so only plusjakartasans has an ExtraBold entry. Each entry pins the variable
 * weight axis to the number matching its FontWeight, so a request for FontWeight.SemiBold is drawn
 * with the axis set to 600 rather than the file's default instance. Keep the FontWeight and the
 * axis value in step when adding weights, or text will be matched under one weight and drawn at
 * another.
 */
private val AppFontFamily = FontFamily(
    Font(
        resId = R.font.plusjakartasans,
        weight = FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(400))
    ),
    Font(
        resId = R.font.plusjakartasans,
        weight = FontWeight.Medium,
        variationSettings = FontVariation.Settings(FontVariation.weight(500))
    ),
    Font(
        resId = R.font.plusjakartasans,
        weight = FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600))
    ),
    Font(
        resId = R.font.plusjakartasans,
        weight = FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(700))
    ),
    Font(
        resId = R.font.plusjakartasans,
        weight = FontWeight.ExtraBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(800))
    ),
    Font(
        resId = R.font.notosansbengali,
        weight = FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(400))
    ),
    Font(
        resId = R.font.notosansbengali,
        weight = FontWeight.Medium,
        variationSettings = FontVariation.Settings(FontVariation.weight(500))
    ),
    Font(
        resId = R.font.notosansbengali,
        weight = FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600))
    ),
    Font(
        resId = R.font.notosansbengali,
        weight = FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(700))
    )
)

/**
 * Sets only size, weight, font family and line height, and every other TextStyle property keeps
 * its default; every slot built through it shares AppFontFamily.
 */
private fun AppTextStyle(size: TextUnit, lineHeight: TextUnit, weight: FontWeight) =
    TextStyle(
        fontSize = size,
        fontWeight = weight,
        fontFamily = AppFontFamily,
        lineHeight = lineHeight
    )

private val AppTypography = Typography(
    displayLarge = AppTextStyle(DesignTypeTokens.DisplaySize, DesignTypeTokens.DisplayLineHeight, DesignTypeTokens.DisplayWeight),
    headlineLarge = AppTextStyle(DesignTypeTokens.H1Size, DesignTypeTokens.H1LineHeight, DesignTypeTokens.H1Weight),
    headlineMedium = AppTextStyle(DesignTypeTokens.H2Size, DesignTypeTokens.H2LineHeight, DesignTypeTokens.H2Weight),
    headlineSmall = AppTextStyle(DesignTypeTokens.H3Size, DesignTypeTokens.H3LineHeight, DesignTypeTokens.H3Weight),
    titleLarge = AppTextStyle(20.sp, 26.sp, FontWeight.Bold),
    titleMedium = AppTextStyle(16.sp, 22.sp, FontWeight.SemiBold),
    bodyLarge = AppTextStyle(DesignTypeTokens.BodySize, DesignTypeTokens.BodyLineHeight, DesignTypeTokens.BodyWeight),
    bodyMedium = AppTextStyle(14.sp, 22.sp, FontWeight.Normal),
    bodySmall = AppTextStyle(12.sp, 18.sp, FontWeight.Normal),
    labelLarge = AppTextStyle(DesignTypeTokens.CaptionSize, 20.sp, FontWeight.SemiBold),
    labelMedium = AppTextStyle(12.sp, 16.sp, FontWeight.Medium),
    labelSmall = AppTextStyle(11.sp, 14.sp, FontWeight.Medium)
)

// The last three entries use dark tokens in both palettes.
private fun LightRenvovexColors() = RenvovexColors(
    tealPrimary = DesignTokens.lightPrimary,
    tealDark = DesignTokens.lightPrimaryStrong,
    tealContainer = DesignTokens.lightPrimaryContainer,
    amberSecondary = DesignTokens.lightAccent,
    amberContainer = DesignTokens.lightAccentContainer,
    surfaceBg = DesignTokens.lightBg,
    cardBg = DesignTokens.lightSurface,
    borderSubtle = DesignTokens.lightBorder,
    textPrimary = DesignTokens.lightInk,
    textMuted = DesignTokens.lightInkMuted,
    successGreen = DesignTokens.lightSuccess,
    successContainer = DesignTokens.lightSuccessContainer,
    warningAmber = DesignTokens.lightAccentStrong,
    warningContainer = DesignTokens.lightWarningContainer,
    errorRed = DesignTokens.lightDanger,
    errorContainer = DesignTokens.lightDangerContainer,
    navyDeep = DesignTokens.lightNavy,
    navyCard = DesignTokens.darkSurface,
    goldAccent = DesignTokens.darkAccent,
    goldBright = DesignTokens.darkAccentStrong
)

/**
 * navyCard resolves to the same token as cardBg in this palette.
 */
private fun DarkRenvovexColors() = RenvovexColors(
    tealPrimary = DesignTokens.darkPrimary,
    tealDark = DesignTokens.darkPrimaryStrong,
    tealContainer = DesignTokens.darkPrimaryContainer,
    amberSecondary = DesignTokens.darkAccent,
    amberContainer = DesignTokens.darkAccentContainer,
    surfaceBg = DesignTokens.darkBg,
    cardBg = DesignTokens.darkSurface,
    borderSubtle = DesignTokens.darkBorder,
    textPrimary = DesignTokens.darkInk,
    textMuted = DesignTokens.darkInkMuted,
    successGreen = DesignTokens.darkSuccess,
    successContainer = DesignTokens.darkSuccessContainer,
    warningAmber = DesignTokens.darkWarning,
    warningContainer = DesignTokens.darkWarningContainer,
    errorRed = DesignTokens.darkDanger,
    errorContainer = DesignTokens.darkDangerContainer,
    navyDeep = DesignTokens.darkNavy,
    navyCard = DesignTokens.darkSurface,
    goldAccent = DesignTokens.darkAccent,
    goldBright = DesignTokens.darkAccentStrong
)

/**
 * The default is the light palette, so rvColors() read outside RenvovexTheme returns light colors
 * instead of failing. A static local recomposes the whole subtree when the provided value changes,
 * which happens only when the theme changes.
 */
val LocalRenvovexColors = staticCompositionLocalOf { LightRenvovexColors() }

/**
 * Maps the light design tokens onto Material3 slots. onTertiary and onError are fixed to
 * Color.White rather than taken from tokens, and any slot not named here falls back to
 * lightColorScheme's built-in default.
 */
private val LightColorScheme = lightColorScheme(
    primary = DesignTokens.lightPrimary,
    onPrimary = DesignTokens.lightOnPrimary,
    primaryContainer = DesignTokens.lightPrimaryContainer,
    onPrimaryContainer = DesignTokens.lightOnPrimaryContainer,
    secondary = DesignTokens.lightAccent,
    onSecondary = DesignTokens.lightOnAccent,
    secondaryContainer = DesignTokens.lightAccentContainer,
    onSecondaryContainer = DesignTokens.lightOnAccentContainer,
    tertiary = DesignTokens.lightInfo,
    onTertiary = Color.White,
    background = DesignTokens.lightBg,
    onBackground = DesignTokens.lightInk,
    surface = DesignTokens.lightSurface,
    onSurface = DesignTokens.lightInk,
    surfaceVariant = DesignTokens.lightSurfaceMuted,
    onSurfaceVariant = DesignTokens.lightInkMuted,
    error = DesignTokens.lightDanger,
    onError = Color.White,
    errorContainer = DesignTokens.lightDangerContainer,
    onErrorContainer = DesignTokens.lightOnDangerContainer,
    outline = DesignTokens.lightBorder,
    outlineVariant = DesignTokens.lightBorderFaint
)

/**
 * Mirrors LightColorScheme slot for slot with dark tokens and keeps the same Color.White for
 * onTertiary and onError; unnamed slots take darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DesignTokens.darkPrimary,
    onPrimary = DesignTokens.darkOnPrimary,
    primaryContainer = DesignTokens.darkPrimaryContainer,
    onPrimaryContainer = DesignTokens.darkOnPrimaryContainer,
    secondary = DesignTokens.darkAccent,
    onSecondary = DesignTokens.darkOnAccent,
    secondaryContainer = DesignTokens.darkAccentContainer,
    onSecondaryContainer = DesignTokens.darkOnAccentContainer,
    tertiary = DesignTokens.darkInfo,
    onTertiary = Color.White,
    background = DesignTokens.darkBg,
    onBackground = DesignTokens.darkInk,
    surface = DesignTokens.darkSurface,
    onSurface = DesignTokens.darkInk,
    surfaceVariant = DesignTokens.darkSurfaceMuted,
    onSurfaceVariant = DesignTokens.darkInkMuted,
    error = DesignTokens.darkDanger,
    onError = Color.White,
    errorContainer = DesignTokens.darkDangerContainer,
    onErrorContainer = DesignTokens.darkOnDangerContainer,
    outline = DesignTokens.darkBorder,
    outlineVariant = DesignTokens.darkBorderFaint
)

/**
 * Returns the palette provided by the nearest enclosing RenvovexTheme, or the light default from
 * LocalRenvovexColors when there is none; because it reads a CompositionLocal, it can only be
 * called during composition.
 */
@Composable
fun rvColors(): RenvovexColors = LocalRenvovexColors.current

/**
 * darkTheme is evaluated at the call site, so an explicit argument overrides the system setting;
 * for example, darkTheme = false on a device in dark mode still yields the light palette and
 * LightColorScheme.
 */
@Composable
fun RenvovexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The palette is built by calling the palette function each time this line runs, unlike the
    // Material schemes, which are shared file-level values.
    val palette = if (darkTheme) DarkRenvovexColors() else LightRenvovexColors()
    // One darkTheme flag chooses both the Renvovex palette and the Material scheme, so the two
    // never mix light and dark. The provider sits outside MaterialTheme, so content sees both.
    CompositionLocalProvider(LocalRenvovexColors provides palette) {
        // Typography is the same AppTypography in both modes; only the color scheme depends on
        // darkTheme.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            typography = AppTypography,
            content = content
        )
    }
}
