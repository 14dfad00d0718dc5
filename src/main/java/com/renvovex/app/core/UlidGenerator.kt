/*
 * Builds 26-character ULID-style identifiers from a millisecond timestamp followed by 80 random
 * bits, both written in the Crockford base-32 alphabet.
 */
package com.renvovex.app.core

import java.security.SecureRandom

/**
 * Minimal ULID generator.
 */
object UlidGenerator {
    private val random = SecureRandom()
    private const val ENCODING = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun nextUlid(timestampMs: Long = System.currentTimeMillis()): String {
        val timeChars = CharArray(10)
        var ts = timestampMs
        // Fills from the right at five bits per character, so a timestamp of 32 yields 0000000010.
        // Ten characters cover the low 50 bits, and any higher bits are dropped.
        for (i in 9 downTo 0) {
            timeChars[i] = ENCODING[(ts and 0x1F).toInt()]
            ts = ts ushr 5
        }

        val randBytes = ByteArray(10)
        random.nextBytes(randBytes)
        val randChars = CharArray(16)
        var bitBuffer = 0
        var bitsInBuffer = 0
        var outIndex = 0
        for (b in randBytes) {
            // Only the low bitsInBuffer bits are still pending, and older bits shifted past them
            // are masked off. Ten bytes give exactly 80 bits for 16 characters, leaving none over.
            bitBuffer = (bitBuffer shl 8) or (b.toInt() and 0xFF)
            bitsInBuffer += 8
            while (bitsInBuffer >= 5 && outIndex < 16) {
                bitsInBuffer -= 5
                val idx = (bitBuffer ushr bitsInBuffer) and 0x1F
                randChars[outIndex++] = ENCODING[idx]
            }
        }

        return String(timeChars) + String(randChars)
    }
}
