/*
 * Renders the sign-in screen from LoginUiState and sends every edit and action to AppViewModel,
 * which holds all of the state; the screen keeps none of its own. The user first checks the
 * institution host, then either signs in with an identifier and password or fills in the account
 * form, depending on isRegisterMode. Both modes share state.password and the one main button, so
 * switching modes keeps the typed password.
 */
package com.renvovex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.ui.components.renvovexInputShape

/** Sign-in screen shown without a session: institution host, sign in, or create an account. */
@Composable
fun LoginScreen(strings: AppStrings, state: LoginUiState, vm: AppViewModel) {
    // If either request is in flight, the host check and the main button are both disabled, so a
    // sign-in or sign-up cannot start while the host is being checked, and the reverse.
    // isSigningIn also covers an account being created.
    val busy = state.isSigningIn || state.isCheckingHost
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(strings.appTitle, Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium, color = rvColors().tealPrimary)
            TextButton(onClick = vm::toggleLocale) { Text(strings.langToggleLabel) }
        }
        Text(strings.loginTitle, style = MaterialTheme.typography.titleLarge)
        Text(strings.loginSubtitle, color = rvColors().textMuted)
        // Text fields are never disabled, so the host can be edited while busy; only the buttons
        // react to busy.
        Field(state.tenantHost, vm::updateTenantHost, strings.tenantHostLabel)
        // Enabled only when the host is not blank and nothing is running; while the check runs,
        // the label changes to the loading text.
        OutlinedButton(onClick = vm::verifyHostConnection, enabled = !busy && state.tenantHost.isNotBlank()) {
            Text(if (state.isCheckingHost) strings.loadingLabel else strings.testConnection)
        }
        // Shown only once verifiedInstitution is set; the institution name follows the chosen
        // language through strings.isBn.
        state.verifiedInstitution?.let {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = rvColors().successContainer) {
                Text(
                    "${strings.connectedInstitution}: ${if (strings.isBn) it.institution.nameBn else it.institution.nameEn}",
                    Modifier.padding(12.dp),
                    color = rvColors().successGreen,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips act as tabs, and exactly one is ever selected because both read the
            // same isRegisterMode flag.
            FilterChip(selected = !state.isRegisterMode, onClick = { vm.setAuthModeRegister(false) }, label = { Text(strings.signInTab) })
            FilterChip(selected = state.isRegisterMode, onClick = { vm.setAuthModeRegister(true) }, label = { Text(strings.createAccountTab) })
        }
        if (!state.isRegisterMode) {
            // In sign-in mode only the identifier and password are shown; the account fields keep
            // their values in state while hidden.
            Field(state.identifier, vm::updateIdentifier, strings.phoneOrEmailLabel)
            Field(state.password, vm::updatePassword, strings.passwordLabel, password = true)
            // LoginChips returns a function that is called with this FlowRow's scope as receiver,
            // so its chips lay out in this row and fill the fields through the same
            // updateIdentifier and updatePassword callbacks as typing does.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { LoginChips(vm::updateIdentifier, vm::updatePassword, strings)(this) }
            Text(strings.noOtpBadge, style = MaterialTheme.typography.labelSmall, color = rvColors().textMuted)
        } else {
            Text(strings.createAccountTitle, style = MaterialTheme.typography.titleMedium)
            Field(state.fullName, vm::updateRegisterFullName, strings.regFullNameLabel)
            Field(state.phone, vm::updateRegisterPhone, strings.regPhoneLabel)
            // The hint appears only when tryNormalize returns a value for the typed phone, and it
            // shows that value; input it rejects shows no hint.
            BdPhoneNormalizer.tryNormalize(state.phone)?.let {
                Text("${strings.phoneNormalizedHint} $it", style = MaterialTheme.typography.labelSmall, color = rvColors().successGreen)
            }
            Field(state.email, vm::updateRegisterEmail, strings.regEmailOptionalLabel)
            // Bound to the same state.password as in sign-in mode; confirmPassword is entered only
            // here.
            Field(state.password, vm::updatePassword, strings.passwordLabel, password = true)
            Field(state.confirmPassword, vm::updateConfirmPassword, strings.confirmPasswordLabel, password = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = state.directoryConsent, onCheckedChange = vm::updateDirectoryConsent)
                Text(strings.signUpConsentDirectoryLabel)
            }
        }
        // Any error from the view model is shown above the main button, in either mode.
        state.errorMessage?.let {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = rvColors().errorContainer) {
                Text(it, Modifier.padding(12.dp), color = rvColors().errorRed)
            }
        }
        // The click target is picked from isRegisterMode on each recomposition, and the label
        // changes to progress text while isSigningIn is set; for example, register mode with
        // isSigningIn true shows creatingAccount.
        Button(onClick = if (state.isRegisterMode) vm::signUp else vm::signIn, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            Text(
                when {
                    state.isRegisterMode -> if (state.isSigningIn) strings.creatingAccount else strings.createAccountButton
                    else -> if (state.isSigningIn) strings.signingIn else strings.signInButton
                }
            )
        }
    }
}

/**
 * A single-line, full-width field used for every input here; with password set, only the drawn
 * text is masked, and onChange still receives the plain value.
 */
@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, password: Boolean = false) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text(label) },
    singleLine = true,
    visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
    modifier = Modifier.fillMaxWidth(),
    shape = renvovexInputShape,
)
