/*
 * Immutable snapshot of the walkie-talkie screen: service and transmit flags, selected channel,
 * current speaker, last signal time and packet counters.
 */
package com.renvovex.app.walkietalkie

data class WalkieTalkieUiState(
    val isServiceRunning: Boolean = false,
    val activeChannel: WalkieTalkieChannel = WalkieTalkieChannel.ALL,
    val isTransmitting: Boolean = false,
    val activeSpeakerName: String? = null,
    val activeSpeakerChannel: WalkieTalkieChannel? = null,
    val lastSignalEpochMs: Long? = null,
    val packetsSent: Long = 0,
    val packetsReceived: Long = 0,
    val statusNote: String? = null,
)
