package com.renvovex.app.ui

/**
 * Each call hands back an existing instance; nothing is allocated per lookup.
 */
object Strings {
    // Bengali for BN, English for every other locale
    fun forLocale(locale: AppLocale): AppStrings =
        if (locale == AppLocale.BN) BnStrings else EnStrings
}
