/*
 * Two supported locales, switchable with toggle and looked up by code.
 */
package com.renvovex.app.ui

enum class AppLocale(val code: String) {
    BN("bn"),
    EN("en");

    fun toggle(): AppLocale = if (this == BN) EN else BN

    companion object {
        /**
         * Any code other than "en" falls back to BN.
         */
        fun fromCode(code: String): AppLocale = when (code) {
            "en" -> EN
            else -> BN
        }
    }
}
