package com.renvovex.app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel

/** The app's root: the theme, the activity's AppViewModel, and sign-in or the main scaffold. */
@Composable
fun RenvovexSetupApp() {
    val vm: AppViewModel = viewModel()
    val state by vm.uiState.collectAsState()
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.purgeExpiredOnResume() }
    RenvovexTheme {
        val strings = Strings.forLocale(state.locale)
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            val session = state.session
            if (session == null) LoginScreen(strings, state.loginState, vm) else MainScaffold(session, strings, state, vm)
        }
    }
}
