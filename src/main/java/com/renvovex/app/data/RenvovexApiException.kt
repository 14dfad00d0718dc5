package com.renvovex.app.data

/**
 * A failed API call: the HTTP status, the error envelope's code (or "HTTP_<status>") and its
 * message. Also thrown without a request for client-side failures such as INVALID_HOST.
 */
class RenvovexApiException(
    val statusCode: Int,
    val errorCode: String,
    message: String,
) : Exception(message) {
    /** True when the server reports this device as revoked for volunteer work. */
    val isDeviceRevoked: Boolean
        get() = errorCode == "DEVICE_REVOKED"
}
