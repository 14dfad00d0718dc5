/*
 * Outcomes a QR verification can report, from valid to malformed.
 */
package com.renvovex.app.core

enum class QrVerificationStatus {
    VALID,
    REVOKED,
    INVALID_SIGNATURE,
    WRONG_TENANT,
    WRONG_EVENT,
    MALFORMED
}
