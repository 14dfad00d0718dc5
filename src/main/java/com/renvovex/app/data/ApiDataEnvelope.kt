/*
 * Wraps any payload of type T under a single data property for kotlinx.serialization.
 */
package com.renvovex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiDataEnvelope<T>(val data: T)
