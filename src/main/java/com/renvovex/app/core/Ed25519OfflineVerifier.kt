package com.renvovex.app.core

import java.security.MessageDigest
import java.util.Base64

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Pure local Ed25519 QR payload verifier for check-in scoring devices.
 *
 * This handles **only** the cryptographic verification + payload parsing contract.
 *
 * ## QR Payload Format
 * `v1.<tenantUlid>.<eventUlid>.<attendeeUid>.<keyVersion>.<base64url-unpadded-signature>`
 *
 * ## Canonical Message Signed
 * The message bytes signed by the server (and verified by this verifier) are exactly:
 * `v1.<tenantUlid>.<eventUlid>.<attendeeUid>.<keyVersion>`
 * (i.e. the payload prefix up to but not including the final dot-delimited signature segment).
 *
 * ## Revocation
 * A pass is revoked when the SHA-256 hex of the trimmed token is in the locally provided revoked set.
 */
object Ed25519OfflineVerifier {
    const val PAYLOAD_VERSION = "v1"
    private const val ED25519_PUBLIC_KEY_BYTES = 32
    private const val ED25519_SIGNATURE_BYTES = 64

    // Static regex patterns compiled once to avoid recompiling inside hot verification path.
    private val IDENTIFIER_REGEX = Regex("^[A-Za-z0-9_-]{4,64}$")
    private val B64URL_UNPADDED_REGEX = Regex("^[A-Za-z0-9\\-_]+$")

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Verifies a raw QR token completely offline.
     *
     * @param qrPayload Raw QR token string.
     * @param publicKeyBase64 Tenant public key (standard-padded Base64, 32 bytes).
     * @param expectedTenantUlid Optional tenant scope guard.
     * @param expectedEventUlid Optional event scope guard.
     * @param revokedTokenHashes Locally cached SHA-256 hex digests of revoked tokens.
     * @return [QrVerificationResult] describing the evaluation outcome and elapsed timing.
     */
    fun verify(
        qrPayload: String,
        publicKeyBase64: String,
        expectedTenantUlid: String? = null,
        expectedEventUlid: String? = null,
        revokedTokenHashes: Set<String> = emptySet()
    ): QrVerificationResult {
        // Monotonic clock for timing.
        val t0 = System.nanoTime()
        // The trimmed string is both the parsed token and the revocation hash input, so whitespace
        // around a scan changes neither.
        val clean = qrPayload.trim()

        // ── Segment Count Guard ──────────────────────────────────────────────
        // v1 payload: prefix (5 segments: version, tenant, event, uid, kv)
        // + 1 signature segment = 6 total segments ONLY.
        val segments = clean.split('.')
        // Exactly six dot-separated segments, and empty segments still count. The identifier and
        // base64url alphabets contain no dot, so no valid segment can split further.
        if (segments.size != 6) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                reason = "Malformed QR payload segment count.")
        }

        val version = segments[0]
        val tenantUlid = segments[1]
        val eventUlid = segments[2]
        val attendeeUid = segments[3]
        val keyVersionStr = segments[4]
        val signatureB64Url = segments[5]

        if (version != PAYLOAD_VERSION) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                payloadVersion = version,
                tenantUlid = tenantUlid.takeIf { it.isNotEmpty() },
                eventUlid = eventUlid.takeIf { it.isNotEmpty() },
                attendeeUid = attendeeUid.takeIf { it.isNotEmpty() },
                reason = "Unsupported QR payload version.")
        }

        if (!IDENTIFIER_REGEX.matches(tenantUlid) ||
            !IDENTIFIER_REGEX.matches(eventUlid) ||
            !IDENTIFIER_REGEX.matches(attendeeUid)) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                payloadVersion = version,
                tenantUlid = tenantUlid.takeIf { it.isNotEmpty() },
                eventUlid = eventUlid.takeIf { it.isNotEmpty() },
                attendeeUid = attendeeUid.takeIf { it.isNotEmpty() },
                reason = "QR payload contains empty or non-canonical identifier segments.")
        }

        // ── Key Version Guard ────────────────────────────────────────────────
        // Only ASCII digits are accepted, and the value must be at least 1.
        if (keyVersionStr.isEmpty() || !keyVersionStr.all { it in '0'..'9' }) {
            // The identifiers already matched the 4-64 character pattern here, so they are passed
            // through without the empty-string filter.
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                reason = "Invalid QR signing key version.")
        }
        // Leading zeros pass, so "007" parses as 7. The signed message still uses the digits as
        // written, so "007" and "7" need different signatures. Digit runs beyond Int range make
        // toIntOrNull return null, and "0" parses to 0; both fall to the rejection below.
        val keyVersion = keyVersionStr.toIntOrNull() ?: -1
        if (keyVersion < 1) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                reason = "Invalid QR signing key version.")
        }

        // ── Signature Decode & Canonicality Guard ────────────────────────────
        // Enforce unpadded base64url; MUST re-encode padded-free to verify input matched canonical bytes exactly.
        val signatureBytes = decodeCanonicalBase64Url(signatureB64Url)
        // 64 bytes encode to exactly 86 unpadded base64url characters. Any other decoded length is
        // reported as MALFORMED.
        if (signatureBytes == null || signatureBytes.size != ED25519_SIGNATURE_BYTES) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.MALFORMED,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                reason = "Malformed or non-canonical Ed25519 signature bytes.")
        }

        // ── Public Key Decode Guard ──────────────────────────────────────────
        // Strict pre-validation of 32-byte Ed25519 public key using Base64.getDecoder().
        val publicKeyBytes = decodeBase64Strict(publicKeyBase64.trim())
        // A bad configured key is reported as INVALID_SIGNATURE, not MALFORMED. A standard padded
        // 32-byte key is 44 characters. Payload shape is checked first, so a malformed token is
        // reported before a key problem.
        if (publicKeyBytes == null || publicKeyBytes.size != ED25519_PUBLIC_KEY_BYTES) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.INVALID_SIGNATURE,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                reason = "Tenant Ed25519 public key is invalid.")
        }

        // ── Signed Message Construction ───────────────────────────────────
        val signedMessage =
            "$version.$tenantUlid.$eventUlid.$attendeeUid.$keyVersionStr"
        // The message is rebuilt from the parsed segments rather than sliced from the input. It
        // must stay byte-identical to the five-segment prefix the signer used.
        val signingInputBytes = signedMessage.toByteArray(Charsets.UTF_8)

        // ── Ed25519 Signature Verify Guard ──────────────────────────────────
        val isSignatureValid = try {
            val signer = Ed25519Signer()
            signer.init(false, Ed25519PublicKeyParameters(publicKeyBytes, 0))
            signer.update(signingInputBytes, 0, signingInputBytes.size)
            signer.verifySignature(signatureBytes)
        } catch (_: Exception) {
            // Any exception from key construction or verification counts as a failed signature
            // rather than escaping to the caller.
            false
        }

        if (!isSignatureValid) {
            return finish(t0, valid = false, signatureValid = false, isRevoked = false, status = QrVerificationStatus.INVALID_SIGNATURE,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                reason = "Invalid Ed25519 signature.")
        }

        // ── Context Scope Guards ─────────────────────────────────────────────
        if (expectedTenantUlid != null && tenantUlid != expectedTenantUlid) {
            // Scope checks run only after the signature verifies, so tenant and event values come
            // from authenticated content. A null expectation skips that check.
            return finish(t0, valid = false, signatureValid = true, isRevoked = false, status = QrVerificationStatus.WRONG_TENANT,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                reason = "QR payload belongs to a different institution tenant.")
        }

        if (expectedEventUlid != null && eventUlid != expectedEventUlid) {
            return finish(t0, valid = false, signatureValid = true, isRevoked = false, status = QrVerificationStatus.WRONG_EVENT,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                reason = "QR payload belongs to a different event.")
        }

        // ── Revocation Check ────────────────────────────────────────────────
        val tokenHash = sha256Hex(clean)
        // The hash covers the whole trimmed token, signature included, as lowercase hex. Entries
        // in revokedTokenHashes must use the same lowercase form to match.
        if (tokenHash in revokedTokenHashes) {
            return finish(t0, valid = false, signatureValid = true, isRevoked = true, status = QrVerificationStatus.REVOKED,
                payloadVersion = version,
                tenantUlid = tenantUlid,
                eventUlid = eventUlid,
                attendeeUid = attendeeUid,
                signingKeyVersion = keyVersion,
                tokenHashHex = tokenHash,
                reason = "QR pass has been revoked.")
        }

        // The token hash is returned on success so callers can record it against the same form
        // used for revocation.
        return finish(t0, valid = true, signatureValid = true, isRevoked = false, status = QrVerificationStatus.VALID,
            payloadVersion = version,
            tenantUlid = tenantUlid,
            eventUlid = eventUlid,
            attendeeUid = attendeeUid,
            signingKeyVersion = keyVersion,
            tokenHashHex = tokenHash)
    }

    // -------------------------------------------------------------------------
    // Internal Helpers
    // -------------------------------------------------------------------------

    private fun finish(
        t0: Long,
        valid: Boolean,
        signatureValid: Boolean,
        isRevoked: Boolean,
        status: QrVerificationStatus,
        payloadVersion: String? = null,
        tenantUlid: String? = null,
        eventUlid: String? = null,
        attendeeUid: String? = null,
        signingKeyVersion: Int? = null,
        tokenHashHex: String? = null,
        reason: String? = null,
    ): QrVerificationResult {
        // Elapsed time is clamped to be non-negative. Millis and micros are truncated, so
        // 1,999,999 ns gives 1 ms and 1999 µs.
        val elapsedNanos = (System.nanoTime() - t0).coerceAtLeast(0L)
        return QrVerificationResult(
            valid = valid,
            signatureValid = signatureValid,
            isRevoked = isRevoked,
            status = status,
            payloadVersion = payloadVersion,
            tenantUlid = tenantUlid,
            eventUlid = eventUlid,
            attendeeUid = attendeeUid,
            keyVersion = signingKeyVersion,
            tokenHashHex = tokenHashHex,
            verificationLatencyMs = elapsedNanos / 1_000_000L,
            verificationLatencyMicros = elapsedNanos / 1_000L,
            reason = reason,
        )
    }

    /**
     * Decodes unpadded Base64URL safely and inspects for canonical bits drift.
     * Rejects whitespace, standard '+'/'/ alphabets, padding '=', or unused encoding bits.
     */
    internal fun decodeCanonicalBase64Url(value: String): ByteArray? {
        if (value.isEmpty() || !B64URL_UNPADDED_REGEX.matches(value)) return null
        // A length of 4n+1 leaves one character carrying only 6 bits, which cannot form a byte, so
        // no canonical encoding has it.
        if (value.length % 4 == 1) return null

        val decoded = try {
            Base64.getUrlDecoder().decode(value)
        } catch (_: IllegalArgumentException) {
            return null
        }

        // Re-encoding rejects inputs whose unused trailing bits are set. "AB" and "AA" decode to
        // the same single zero byte, but only "AA" re-encodes identically, so "AB" is refused even
        // if the decoder accepts it.
        val reencoded = Base64.getUrlEncoder().withoutPadding().encodeToString(decoded)
        // MessageDigest.isEqual also returns false when the lengths differ.
        return if (MessageDigest.isEqual(reencoded.toByteArray(Charsets.US_ASCII), value.toByteArray(Charsets.US_ASCII))) {
            decoded
        } else {
            null
        }
    }

    /**
     * Strict Base64 decode using standard Android/JVM `Base64.getDecoder()`.
     * Wraps in try-catch as IllegalArgumentException is thrown on invalid alphabets/paddings.
     */
    internal fun decodeBase64Strict(value: String): ByteArray? {
        // An empty string would decode to an empty array, so it is turned into null here. The
        // basic decoder rejects embedded whitespace and line breaks.
        if (value.isEmpty()) return null
        return try {
            Base64.getDecoder().decode(value)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /** Computes the lowercase SHA-256 hex digest of [input]. */
    fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
        // Each digest byte yields two characters, so SHA-256 always produces 64 lowercase hex
        // characters.
        return buildString(digest.size * 2) {
            for (b in digest) {
                // Masking stops sign extension, so byte -1 becomes 255 and is written as "ff".
                val hex = b.toInt() and 0xFF
                append("0123456789abcdef"[hex ushr 4])
                append("0123456789abcdef"[hex and 0x0F])
            }
        }
    }
}
