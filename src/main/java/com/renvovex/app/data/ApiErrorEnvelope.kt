/*
 * Wraps one ApiErrorBody under a single error property for kotlinx.serialization.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelope(val error: ApiErrorBody)
