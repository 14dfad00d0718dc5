/*
 * Converts walkie-talkie voice packets to and from a fixed big-endian layout. The layout is magic,
 * version, four zero-padded UTF-8 text fields, a channel byte, an unsigned 32-bit sequence, a
 * 16-bit payload length and raw PCM bytes. encode validates the packet and writes this layout.
 * decode checks magic, version, channel and lengths, and returns null instead of throwing on any
 * mismatch. shouldAccept then filters decoded packets by tenant, event, channel and sender.
 */
package com.renvovex.app.walkietalkie

import java.nio.ByteBuffer
import java.nio.ByteOrder

object WalkieTalkiePacketCodec {
    const val UDP_PORT = 47270
    const val MULTICAST_GROUP = "239.255.77.27"
    const val PROTOCOL_VERSION: Byte = 1
    const val SAMPLE_RATE_HZ = 16_000
    /**
     * 16000 samples/s × 2 bytes × 20 ms / 1000 gives 640 bytes per 20 ms frame.
     */
    const val FRAME_BYTES_20MS = SAMPLE_RATE_HZ * 2 * 20 / 1000
    const val MAX_PCM_BYTES = 4096
    const val TENANT_ID_BYTES = 32
    const val EVENT_ID_BYTES = 32
    const val SENDER_UID_BYTES = 32
    const val SENDER_NAME_BYTES = 48
    /**
     * 4+1+32+32+1+32+48+4+2 = 156 header bytes before the PCM payload.
     */
    const val HEADER_SIZE =
        4 + 1 + TENANT_ID_BYTES + EVENT_ID_BYTES + 1 + SENDER_UID_BYTES + SENDER_NAME_BYTES + 4 + 2
    val MAGIC_BYTES: ByteArray = byteArrayOf(0x52, 0x56, 0x50, 0x54)

    fun encode(packet: WalkieTalkiePacket): ByteArray {
        require(packet.channelId in 1..4) { "Invalid channel_id: ${packet.channelId}" }
        require(packet.pcmPayload.size <= MAX_PCM_BYTES) {
            "PCM payload exceeds maximum $MAX_PCM_BYTES bytes: ${packet.pcmPayload.size}"
        }
        require(packet.seq in 0..0xFFFF_FFFFL) { "Sequence out of uint32 range: ${packet.seq}" }

        val buffer = ByteBuffer.allocate(HEADER_SIZE + packet.pcmPayload.size)
            .order(ByteOrder.BIG_ENDIAN)
        buffer.put(MAGIC_BYTES)
        buffer.put(PROTOCOL_VERSION)
        buffer.putFixedUtf8(packet.tenantId, TENANT_ID_BYTES)
        buffer.putFixedUtf8(packet.eventId, EVENT_ID_BYTES)
        buffer.put(packet.channelId.toByte())
        buffer.putFixedUtf8(packet.senderUid, SENDER_UID_BYTES)
        buffer.putFixedUtf8(packet.senderName, SENDER_NAME_BYTES)
        // toInt keeps the low 32 bits, so seq 4294967295 is written as FF FF FF FF; decode masks
        // it back to an unsigned Long.
        buffer.putInt(packet.seq.toInt())
        buffer.putShort(packet.pcmPayload.size.toShort())
        if (packet.pcmPayload.isNotEmpty()) {
            buffer.put(packet.pcmPayload)
        }
        return buffer.array()
    }

    fun decode(raw: ByteArray, length: Int = raw.size): WalkieTalkiePacket? {
        // length lets a caller pass a reused receive buffer where only the first length bytes are
        // valid.
        if (length < HEADER_SIZE || length > raw.size) return null
        val buffer = ByteBuffer.wrap(raw, 0, length).order(ByteOrder.BIG_ENDIAN)

        for (expected in MAGIC_BYTES) {
            if (buffer.get() != expected) return null
        }
        val version = buffer.get().toInt()
        if (version != PROTOCOL_VERSION.toInt()) return null

        val tenantId = buffer.getFixedUtf8(TENANT_ID_BYTES)
        val eventId = buffer.getFixedUtf8(EVENT_ID_BYTES)
        val channelId = buffer.get().toInt() and 0xFF
        if (channelId !in 1..4) return null

        val senderUid = buffer.getFixedUtf8(SENDER_UID_BYTES)
        val senderName = buffer.getFixedUtf8(SENDER_NAME_BYTES)
        val seq = buffer.int.toLong() and 0xFFFF_FFFFL
        val pcmLength = buffer.short.toInt() and 0xFFFF
        // An odd length is rejected because each sample takes two bytes.
        if (pcmLength > MAX_PCM_BYTES || pcmLength % 2 != 0) return null
        if (length < HEADER_SIZE + pcmLength) return null

        val pcmPayload = ByteArray(pcmLength)
        if (pcmLength > 0) {
            buffer.get(pcmPayload)
        }

        return WalkieTalkiePacket(
            tenantId = tenantId,
            eventId = eventId,
            channelId = channelId,
            senderUid = senderUid,
            senderName = senderName,
            seq = seq,
            pcmPayload = pcmPayload,
        )
    }

    fun shouldAccept(
        packet: WalkieTalkiePacket,
        expectedTenantId: String,
        expectedEventId: String,
        activeChannelId: Int,
        localSenderUid: String,
    ): Boolean {
        if (expectedTenantId.isBlank() || expectedEventId.isBlank()) return false
        if (packet.tenantId != expectedTenantId) return false
        if (packet.eventId != expectedEventId) return false
        // Drops packets with a blank sender id, and packets this device sent itself.
        if (packet.senderUid.isBlank() || packet.senderUid == localSenderUid) return false
        // A packet on the ALL channel is accepted whatever channel is active.
        return packet.channelId == activeChannelId ||
            packet.channelId == WalkieTalkieChannel.ALL.id
    }

    private fun ByteBuffer.putFixedUtf8(value: String, fieldSize: Int) {
        val out = ByteArray(fieldSize)
        val raw = value.toByteArray(Charsets.UTF_8)
        var len = raw.size.coerceAtMost(fieldSize)
        // raw[len] is the first byte being dropped; while it is a continuation byte (10xxxxxx),
        // len shrinks. Example: a 3-byte character at indices 31–33 in a 32-byte field makes len
        // fall from 32 to 31, so the field ends in zero padding.
        if (raw.size > fieldSize) {
            // Back off so a multi-byte UTF-8 sequence is not cut in half.
            while (len > 0 && (raw[len].toInt() and 0xC0) == 0x80) len--
        }
        System.arraycopy(raw, 0, out, 0, len)
        put(out)
    }

    private fun ByteBuffer.getFixedUtf8(fieldSize: Int): String {
        val raw = ByteArray(fieldSize)
        get(raw)
        var actualLen = fieldSize
        // Trailing zeros are treated as padding, so a value that itself ends in NUL characters
        // loses them.
        while (actualLen > 0 && raw[actualLen - 1].toInt() == 0) {
            actualLen--
        }
        return String(raw, 0, actualLen, Charsets.UTF_8)
    }
}
