package com.renvovex.app.walkietalkie

import kotlin.math.PI
import kotlin.math.sin

/**
 * Radio cues as 16 kHz mono PCM16 (little-endian, as AudioTrack plays it).
 */
object RogerBeepToneGenerator {
    private const val SAMPLE_RATE = 16_000

    fun generateStartBeep(): ByteArray = tones(1000 to 90)

    fun generateEndRogerBeep(): ByteArray = tones(1200 to 70, 800 to 110)

    /** Each tone is (frequency Hz, duration ms), with a 5 ms fade at both ends against clicks. */
    private fun tones(vararg parts: Pair<Int, Int>): ByteArray {
        val samples = parts.flatMap { (freq, ms) ->
            val count = SAMPLE_RATE * ms / 1000
            val fade = SAMPLE_RATE * 5 / 1000
            (0 until count).map { i ->
                val envelope = minOf(1.0, i / fade.toDouble(), (count - 1 - i) / fade.toDouble())
                (sin(2 * PI * freq * i / SAMPLE_RATE) * envelope * 0.4 * Short.MAX_VALUE).toInt()
            }
        }
        val out = ByteArray(samples.size * 2)
        samples.forEachIndexed { i, s ->
            out[2 * i] = (s and 0xFF).toByte()
            out[2 * i + 1] = (s shr 8 and 0xFF).toByte()
        }
        return out
    }
}
