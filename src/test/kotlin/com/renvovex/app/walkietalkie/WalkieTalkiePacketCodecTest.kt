/*
 * Tests WalkieTalkiePacketCodec on its own. A packet with a long Bengali sender name and a seq
 * near the top of its range is encoded and decoded, and broken frames must decode to null.
 * shouldAccept must pass only packets from other senders of the same tenant and event, sent on the
 * active channel or on ALL.
 */
package com.renvovex.app.walkietalkie

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WalkieTalkiePacketCodecTest {
    private val longBnName = "স্বেচ্ছাসেবক রহিম উদ্দিন আহমেদ"
    private val packet = WalkieTalkiePacket(
        tenantId = "01JTENANT0000000000000000",
        eventId = "01JEVENT00000000000000000",
        channelId = 2,
        senderUid = "01JSENDER0000000000000000",
        senderName = longBnName,
        seq = 0xFFFF_FFF0L,
        pcmPayload = ByteArray(640) { it.toByte() },
    )

    @Test
    fun roundTripKeepsFieldsAndCutsLongNamesOnACharBoundary() {
        val encoded = WalkieTalkiePacketCodec.encode(packet)
        // The frame is exactly the header plus the 640 payload bytes, so the name takes no space
        // beyond the header.
        assertEquals(WalkieTalkiePacketCodec.HEADER_SIZE + 640, encoded.size)
        // A reused, larger receive buffer is decoded up to the datagram length.
        val decoded = WalkieTalkiePacketCodec.decode(encoded.copyOf(4316), encoded.size)!!
        assertArrayEquals(packet.pcmPayload, decoded.pcmPayload)
        val name = decoded.senderName
        // The name comes back as a shorter prefix of the original, cut so that no character is
        // split.
        assertTrue(name.isNotEmpty() && longBnName.startsWith(name) && name.length < longBnName.length)
        assertTrue(name.toByteArray().size <= WalkieTalkiePacketCodec.SENDER_NAME_BYTES)
        // The decoded name and payload go into the copy because the name is cut and arrays compare
        // by identity in data-class equality; the rest, seq 0xFFFF_FFF0 included, must come back
        // unchanged.
        assertEquals(packet.copy(senderName = name, pcmPayload = decoded.pcmPayload), decoded)

        val end = WalkieTalkiePacketCodec.decode(WalkieTalkiePacketCodec.encode(packet.copy(pcmPayload = ByteArray(0))))!!
        assertTrue(end.isEndOfTransmissionMarker)
    }

    @Test
    fun malformedFramesAreDropped() {
        val encoded = WalkieTalkiePacketCodec.encode(packet)
        assertNull(WalkieTalkiePacketCodec.decode(encoded.copyOf().also { it[0] = 0 }))
        assertNull(WalkieTalkiePacketCodec.decode(encoded, encoded.size - 1))
        val oddLength = encoded.copyOf().also { it[WalkieTalkiePacketCodec.HEADER_SIZE - 1] = 1 }
        assertNull(WalkieTalkiePacketCodec.decode(oddLength))
    }

    @Test
    fun onlyOtherSendersOfTheSameEventOnTheActiveChannelOrAllAreHeard() {
        fun accepts(p: WalkieTalkiePacket, channel: WalkieTalkieChannel, self: String = "me") =
            WalkieTalkiePacketCodec.shouldAccept(p, packet.tenantId, packet.eventId, channel.id, self)
        assertTrue(accepts(packet, WalkieTalkieChannel.CHANNEL_2))
        assertFalse(accepts(packet, WalkieTalkieChannel.CHANNEL_3))
        assertTrue(accepts(packet.copy(channelId = WalkieTalkieChannel.ALL.id), WalkieTalkieChannel.CHANNEL_3))
        assertFalse(accepts(packet, WalkieTalkieChannel.CHANNEL_2, self = packet.senderUid))
        assertFalse(accepts(packet.copy(eventId = "other"), WalkieTalkieChannel.CHANNEL_2))
        assertFalse(accepts(packet.copy(tenantId = "other"), WalkieTalkieChannel.CHANNEL_2))
    }
}
