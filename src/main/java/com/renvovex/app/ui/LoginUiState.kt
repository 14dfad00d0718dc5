/*
 * Holds one immutable snapshot of the sign-in and registration screen: typed fields, register
 * toggle, busy flags, the verified institution and any error.
 */
package com.renvovex.app.ui

import com.renvovex.app.data.PublicInstitutionPayload

/**
 * Every field has a default, so LoginUiState() is a blank form with directoryConsent already on.
 */
data class LoginUiState(
    val tenantHost: String = "",
    val isRegisterMode: Boolean = false,
    val identifier: String = "",
    val fullName: String = "",
    val phone: String = "",
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val directoryConsent: Boolean = true,
    val isCheckingHost: Boolean = false,
    val isSigningIn: Boolean = false,
    val verifiedInstitution: PublicInstitutionPayload? = null,
    val errorMessage: String? = null,
)
