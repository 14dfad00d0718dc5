package com.renvovex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the main scaffold, created once and shared.
internal object MainScaffoldLambdas {
    internal val logoutIcon: @Composable () -> Unit = composableLambdaInstance(
        1504329907, false, LogoutIconLambda.INSTANCE
    ) as @Composable () -> Unit

    internal val languageIcon: @Composable () -> Unit = composableLambdaInstance(
        1112994497, false, LanguageIconLambda.INSTANCE
    ) as @Composable () -> Unit

    /**
     * Unlike logoutIcon and languageIcon, this is a plain lambda rather than one made through
     * composableLambdaInstance, so it carries no key.
     */
    internal val guestHomeSample: @Composable () -> Unit = {
        GuestHomeScreenSample()
    }
}
