package com.renvovex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the main scaffold, created once and shared.
internal object ComposableSingletonsMainScaffoldKt {
    internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(
        1504329907, false, `ComposableSingletons$MainScaffoldKt$1`.INSTANCE
    ) as @Composable () -> Unit

    internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
        1112994497, false, `ComposableSingletons$MainScaffoldKt$2`.INSTANCE
    ) as @Composable () -> Unit

    /**
     * Unlike lambda_1 and lambda_2, this is a plain lambda rather than one made through
     * composableLambdaInstance, so it carries no key.
     */
    internal val lambda_3: @Composable () -> Unit = {
        ComposableSingletonsMainScaffold3()
    }
}
