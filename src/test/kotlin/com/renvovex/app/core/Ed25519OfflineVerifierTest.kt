/*
 * Signs token strings with a freshly generated Ed25519 key and checks what Ed25519OfflineVerifier
 * reports. A correctly signed token is valid, and its attendee and key version are read out of it.
 * An edited token fails the signature check. A token whose hash is in the revoked set is reported
 * as revoked.
 */
package com.renvovex.app.core

import java.security.SecureRandom
import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.Assert.assertEquals
import org.junit.Test

class Ed25519OfflineVerifierTest {
    /**
     * A new random key per test instance, so only tokens signed here can verify against
     * publicKeyB64.
     */
    private val privateKey = Ed25519PrivateKeyParameters(SecureRandom())
    private val publicKeyB64 = Base64.getEncoder().encodeToString(privateKey.generatePublicKey().encoded)

    private fun sign(message: String): String {
        val bytes = message.toByteArray()
        val signer = Ed25519Signer().apply { init(true, privateKey); update(bytes, 0, bytes.size) }
        // Token layout: the signed message, a dot, then the signature in unpadded base64url; the
        // public key uses plain base64.
        return "$message." + Base64.getUrlEncoder().withoutPadding().encodeToString(signer.generateSignature())
    }

    @Test
    fun validTamperedAndRevokedTokens() {
        val token = sign("v1.TENANT01.EVENT01.ATTENDEE01.1")

        val valid = Ed25519OfflineVerifier.verify(token, publicKeyB64, "TENANT01", "EVENT01")
        assertEquals(QrVerificationStatus.VALID, valid.status)
        assertEquals("ATTENDEE01", valid.attendeeUid)
        assertEquals(1, valid.keyVersion)

        // Only the attendee segment changes, so the signature no longer matches the message.
        val tampered = token.replace("ATTENDEE01", "ATTENDEE02")
        assertEquals(QrVerificationStatus.INVALID_SIGNATURE, Ed25519OfflineVerifier.verify(tampered, publicKeyB64).status)

        // The revoked set is filled with the hash reported for the valid token, so this same token
        // must now come back REVOKED.
        val revoked = Ed25519OfflineVerifier.verify(token, publicKeyB64, revokedTokenHashes = setOf(valid.tokenHashHex!!))
        assertEquals(QrVerificationStatus.REVOKED, revoked.status)
        assertEquals(true, revoked.isRevoked)
    }
}
