/*
 * Holds an error code and message, plus optional JSON object details that default to null when
 * absent.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ApiErrorBody(
    val code: String,
    val message: String,
    val details: JsonObject? = null,
)
