package com.renvovex.app.walkietalkie

/**
 * One UDP frame: 20 ms of 16 kHz mono PCM16, or an empty payload that ends a transmission.
 */
data class WalkieTalkiePacket(
    val tenantId: String,
    val eventId: String,
    val channelId: Int,
    val senderUid: String,
    val senderName: String,
    val seq: Long,
    val pcmPayload: ByteArray,
) {
    val isEndOfTransmissionMarker: Boolean
        get() = pcmPayload.isEmpty()
}
