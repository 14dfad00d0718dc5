/*
 * Runs a LAN push-to-talk radio. A multicast UDP socket receives voice frames and plays them
 * through one shared streaming AudioTrack. While the button is held, a transmit coroutine records
 * 20 ms microphone frames and sends each one to the multicast group and to every IPv4 broadcast
 * address. startEngine must succeed before anything is sent; a press made earlier is kept in
 * pendingTransmitOnReady and replayed once the socket and track exist. engineLock orders start,
 * stop and the end of a transmit job, audioTrackLock orders every use of the track, and the UI
 * reads all status through the state flow.
 */
package com.renvovex.app.walkietalkie

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.net.wifi.WifiManager
import android.os.PowerManager
import java.net.DatagramPacket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object WalkieTalkieEngine {
    /**
     * SupervisorJob keeps a failing receive, transmit or banner coroutine from cancelling the
     * others, and the IO dispatcher suits the blocking socket receive and microphone reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(WalkieTalkieUiState())
    val state: StateFlow<WalkieTalkieUiState> = _state.asStateFlow()

    /**
     * running is true from a successful start until stopEngine or a failed start; the receive and
     * record loops both poll it.
     */
    private val running = AtomicBoolean(false)
    /**
     * transmitting gates the record loop and also mutes playback of received frames, so the radio
     * never plays while it sends.
     */
    private val transmitting = AtomicBoolean(false)
    /**
     * Holds a press made before the engine ran; startEngine consumes it with compareAndSet, so it
     * is replayed at most once.
     */
    private val pendingTransmitOnReady = AtomicBoolean(false)
    /**
     * engineLock guards the job fields and start/stop ordering; audioTrackLock guards only
     * audioTrack.
     */
    private val engineLock = Any()
    private val audioTrackLock = Any()

    private var receiveJob: Job? = null
    private var transmitJob: Job? = null
    private var speakerTimeoutJob: Job? = null

    /**
     * Set by startEngine and nulled by cleanupResources, so null means the engine is stopped or
     * failed to start.
     */
    private var socket: MulticastSocket? = null
    private var audioTrack: AudioTrack? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /** Sequence numbers start from a value seeded by the current time. */
    private val seqCounter =
        AtomicLong(((System.currentTimeMillis() and 0xFFFFFFL) shl 8).coerceAtLeast(1L))

    /**
     * Written on the caller's thread and read per packet on IO threads, hence volatile; while any
     * of the first three is blank, sendPacket sends nothing.
     */
    @Volatile private var tenantId = ""
    @Volatile private var eventId = ""
    @Volatile private var senderUid = ""
    @Volatile private var senderName = "Volunteer"

    /** Generated once on first use. */
    private val startBeepBytes: ByteArray by lazy {
        RogerBeepToneGenerator.generateStartBeep()
    }

    private val endBeepBytes: ByteArray by lazy {
        RogerBeepToneGenerator.generateEndRogerBeep()
    }

    /**
     * Drops repeats of one frame, which can arrive several times because each frame goes to
     * several targets. Keys are FIFO with 64 entries, so the 65th new key evicts the oldest, and a
     * key seen again after its eviction is accepted once more.
     */
    private val recentFrames = object {
        private val capacity = 64
        private val ring = ArrayList<String>(capacity)

        @Synchronized
        fun markSeenIfNew(senderUid: String, seq: Long): Boolean {
            val key = "$senderUid:$seq"
            if (ring.contains(key)) return false
            if (ring.size >= capacity) ring.removeAt(0)
            ring.add(key)
            return true
        }
    }

    /**
     * Takes effect on the next packet sent or checked, because every packet reads these fields
     * fresh; a blank name falls back to the default.
     */
    fun updateIdentity(tenantId: String, eventId: String, senderUid: String, senderName: String) {
        this.tenantId = tenantId
        this.eventId = eventId
        this.senderUid = senderUid
        this.senderName = senderName.ifBlank { "Volunteer" }
    }

    /**
     * Changes both the channel id stamped on outgoing frames and the filter for incoming frames at
     * once.
     */
    fun selectChannel(channel: WalkieTalkieChannel) {
        _state.update { it.copy(activeChannel = channel) }
    }

    fun startEngine(context: Context) {
        synchronized(engineLock) {
            // Already running: no resources are rebuilt; the flag is reasserted and a queued press
            // is started.
            if (!running.compareAndSet(false, true)) {
                _state.update { it.copy(isServiceRunning = true) }
                if (pendingTransmitOnReady.compareAndSet(true, false)) {
                    startTransmittingInternal()
                }
                return
            }

            // A process-wide singleton keeps only the application context, so no Activity is held
            // past its life.
            val appContext = context.applicationContext

            try {
                val wifi = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                multicastLock =
                    wifi
                        ?.createMulticastLock("RenvovexWalkieMulticastLock")
                        ?.apply {
                            // Not reference counted, so the single release in cleanupResources
                            // drops the lock however many times it was acquired.
                            setReferenceCounted(false)
                            acquire()
                        }

                val pm = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
                wakeLock =
                    pm
                        ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Renvovex::WalkieWakeLock")
                        ?.apply {
                            setReferenceCounted(false)
                            // Times out after 4 h (4 × 60 × 60 × 1000 = 14,400,000 ms), so the CPU
                            // lock lapses even if stopEngine never runs.
                            acquire(4 * 60 * 60 * 1000L)
                        }

                val groupAddr = InetAddress.getByName(WalkieTalkiePacketCodec.MULTICAST_GROUP)
                val ms =
                    MulticastSocket(WalkieTalkiePacketCodec.UDP_PORT).apply {
                        reuseAddress = true
                        broadcast = true
                        // A 400 ms timeout makes receive return regularly so receiveLoop can
                        // recheck running.
                        soTimeout = 400
                        timeToLive = 4
                        joinAllMulticastInterfaces(this, groupAddr)
                    }
                socket = ms

                // The track is built and playing before the receive loop starts, so the first
                // accepted frame has somewhere to go.
                synchronized(audioTrackLock) {
                    val track = buildAudioTrack()
                    track.play()
                    audioTrack = track
                }

                _state.update {
                    it.copy(
                        isServiceRunning = true,
                        statusNote = "LAN UDP 239.255.77.27:47270",
                    )
                }

                // The loop gets this socket instance, not the field, so a later restart's socket
                // never feeds an old loop.
                receiveJob = scope.launch { receiveLoop(ms) }

                if (pendingTransmitOnReady.compareAndSet(true, false)) {
                    startTransmittingInternal()
                }
            } catch (ex: Exception) {
                pendingTransmitOnReady.set(false)
                running.set(false)
                _state.update {
                    it.copy(isServiceRunning = false, statusNote = ex.message ?: "Failed to start UDP walkie-talkie")
                }
                cleanupResources()
                return
            }
        }
    }

    /**
     * Clearing transmitting first lets the record loop exit; closing the socket in
     * cleanupResources wakes a receive blocked on it.
     */
    fun stopEngine() {
        synchronized(engineLock) {
            pendingTransmitOnReady.set(false)
            transmitting.set(false)
            transmitJob?.cancel()
            // With transmitJob nulled, the ending job's identity check fails and it leaves the
            // flags alone; the state update below clears isTransmitting instead.
            transmitJob = null
            running.set(false)
            receiveJob?.cancel()
            receiveJob = null
            speakerTimeoutJob?.cancel()
            cleanupResources()
            _state.update {
                it.copy(
                    isServiceRunning = false,
                    isTransmitting = false,
                    activeSpeakerName = null,
                    activeSpeakerChannel = null,
                )
            }
        }
    }

    fun startTransmitting() {
        synchronized(engineLock) {
            // Before the engine runs, a press is only remembered; startEngine replays it.
            if (!running.get()) {
                pendingTransmitOnReady.set(true)
                return
            }
            startTransmittingInternal()
        }
    }

    private fun startTransmittingInternal() {
        // compareAndSet makes a second press during transmission a no-op.
        if (!running.get() || !transmitting.compareAndSet(false, true)) return
        _state.update { it.copy(isTransmitting = true) }
        // A job still finishing after an earlier release is cancelled; its finally then sees it is
        // no longer transmitJob.
        transmitJob?.cancel()
        transmitJob =
            scope.launch {
                // 1) Beep first — always
                playLocalCue(startBeepBytes)

                // The recorder buffer is never smaller than 2560 bytes, even if the platform
                // minimum is lower.
                val minBuffer =
                    AudioRecord.getMinBufferSize(
                        WalkieTalkiePacketCodec.SAMPLE_RATE_HZ,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                    ).coerceAtLeast(2560)

                var recorder: AudioRecord? = null
                try {
                    recorder =
                        AudioRecord(
                            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                            WalkieTalkiePacketCodec.SAMPLE_RATE_HZ,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBuffer,
                        )
                    // An uninitialised recorder ends the job at once; the finally block still
                    // releases it and clears the flags.
                    if (recorder.state != AudioRecord.STATE_INITIALIZED) {
                        _state.update { it.copy(statusNote = "Microphone unavailable") }
                        return@launch
                    }
                    recorder.startRecording()
                    val frameBuf = ByteArray(WalkieTalkiePacketCodec.FRAME_BYTES_20MS)
                    // stopTransmitting only clears the flag, so the loop ends after the read in
                    // progress returns, about one frame later.
                    while (isActive && transmitting.get() && running.get()) {
                        val read = recorder.read(frameBuf, 0, frameBuf.size)
                        if (read > 0) {
                            val payload =
                                if (read == frameBuf.size) frameBuf.copyOf() else frameBuf.copyOf(read)
                            sendPacket(payload)
                        }
                    }
                } catch (e: SecurityException) {
                    _state.update { it.copy(statusNote = "Microphone permission required") }
                } catch (ex: Exception) {
                    _state.update { it.copy(statusNote = ex.message) }
                } finally {
                    recorder?.let {
                        try {
                            it.stop()
                        } catch (_: Exception) {
                        }
                    }
                    recorder?.let {
                        try {
                            it.release()
                        } catch (_: Exception) {
                        }
                    }
                    // 2) Signal and play roger beep when transmit ends
                    try {
                        if (running.get()) {
                            // An empty payload is sent as the end signal; each call is wrapped so
                            // a send failure still lets the local cue play.
                            runCatching { sendPacket(ByteArray(0)) }
                            runCatching { playLocalCue(endBeepBytes) }
                        }
                    } finally {
                        // A press that came while this job was ending runs its own job and owns
                        // the flag; only the current job clears it.
                        synchronized(engineLock) {
                            // Compares this coroutine's Job with the field under the lock, so only
                            // the newest transmit job can reset the flag.
                            if (transmitJob === coroutineContext[Job]) {
                                transmitting.set(false)
                                _state.update { it.copy(isTransmitting = false) }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Takes no lock: it just flips flags, and the running loop notices and does its own cleanup;
     * it also drops a press queued before start.
     */
    fun stopTransmitting() {
        pendingTransmitOnReady.set(false)
        transmitting.set(false)
    }

    /**
     * Returns without sending when identity is incomplete or the socket is gone, so frames
     * recorded after a stop are dropped.
     */
    private fun sendPacket(pcmPayload: ByteArray) {
        val tenant = tenantId
        val event = eventId
        val sender = senderUid
        if (tenant.isBlank() || event.isBlank() || sender.isBlank()) return
        val ms = socket ?: return
        val packet =
            WalkieTalkiePacket(
                tenantId = tenant,
                eventId = event,
                channelId = _state.value.activeChannel.id,
                senderUid = sender,
                senderName = senderName,
                seq = seqCounter.getAndIncrement() and 0xFFFFFFFFL,
                pcmPayload = pcmPayload,
            )
        val encoded = WalkieTalkiePacketCodec.encode(packet)
        var sentAny = false
        // Each target gets its own datagram, and a failing target is skipped; packetsSent counts
        // frames, not datagrams, and rises if at least one target took it.
        for (addr in resolveLanTargets()) {
            try {
                ms.send(DatagramPacket(encoded, encoded.size, addr, WalkieTalkiePacketCodec.UDP_PORT))
                sentAny = true
            } catch (_: Exception) {
            }
        }
        if (sentAny) _state.update { it.copy(packetsSent = it.packetsSent + 1) }
    }

    private fun receiveLoop(ms: MulticastSocket) {
        // One buffer is reused for every receive; decode gets the datagram length, so stale bytes
        // past it are ignored.
        val buf = ByteArray(4316)
        // A socket closed by a stop ends its loop, even when a quick restart has set running again.
        while (running.get() && !ms.isClosed) {
            try {
                val datagram = DatagramPacket(buf, buf.size)
                ms.receive(datagram)
                val packet =
                    WalkieTalkiePacketCodec.decode(datagram.data, datagram.length) ?: continue
                // Frames from another tenant, event or channel are dropped before deduplication,
                // so they never use ring slots.
                if (!WalkieTalkiePacketCodec.shouldAccept(
                        packet = packet,
                        expectedTenantId = tenantId,
                        expectedEventId = eventId,
                        activeChannelId = _state.value.activeChannel.id,
                        localSenderUid = senderUid,
                    )
                ) {
                    continue
                }
                if (!recentFrames.markSeenIfNew(packet.senderUid, packet.seq)) continue

                _state.update {
                    it.copy(
                        activeSpeakerName = packet.senderName.ifBlank { "Volunteer" },
                        activeSpeakerChannel = WalkieTalkieChannel.fromId(packet.channelId),
                        lastSignalEpochMs = System.currentTimeMillis(),
                        packetsReceived = it.packetsReceived + 1,
                    )
                }
                // Each accepted frame pushes back the banner clear, so it stays up while a speaker
                // keeps sending.
                scheduleSpeakerBannerClear()

                // While transmitting, received frames still update the banner and counters but are
                // not played.
                if (!transmitting.get()) {
                    val bytesToPlay =
                        if (packet.isEndOfTransmissionMarker) {
                            endBeepBytes
                        } else {
                            packet.pcmPayload
                        }
                    writeAudioSynchronized(bytesToPlay)
                }
            } catch (_: SocketTimeoutException) {
                continue
            } catch (_: Exception) {
                // Other errors end the loop only once stopped; while running, the bad datagram is
                // skipped.
                if (!running.get()) break
            }
        }
    }

    /**
     * Cancelling the previous timer means the banner clears 1500 ms after the last accepted frame,
     * not after the first.
     */
    private fun scheduleSpeakerBannerClear() {
        speakerTimeoutJob?.cancel()
        speakerTimeoutJob =
            scope.launch {
                delay(1500)
                _state.update { it.copy(activeSpeakerName = null, activeSpeakerChannel = null) }
            }
    }

    private fun playLocalCue(pcmBytes: ByteArray) {
        writeAudioSynchronized(pcmBytes)
    }

    /**
     * Holding the lock during write orders cues and received audio and makes cleanupResources wait
     * for a write in progress; empty arrays, a missing track and a track that is not playing are
     * skipped, and write errors are swallowed.
     */
    private fun writeAudioSynchronized(pcmBytes: ByteArray) {
        synchronized(audioTrackLock) {
            try {
                val track = audioTrack ?: return
                if (track.playState == AudioTrack.PLAYSTATE_PLAYING && pcmBytes.isNotEmpty()) {
                    track.write(pcmBytes, 0, pcmBytes.size)
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun buildAudioTrack(): AudioTrack {
        // The playback buffer is at least 3840 bytes, even if the platform minimum is lower.
        val minBuffer =
            AudioTrack.getMinBufferSize(
                WalkieTalkiePacketCodec.SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            ).coerceAtLeast(3840)
        return AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(WalkieTalkiePacketCodec.SAMPLE_RATE_HZ)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
            )
            .setBufferSizeInBytes(minBuffer)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
    }

    /**
     * Joins the group on every interface that is up, not loopback, multicast-capable and has an
     * IPv4 address; a failing interface is skipped, and if none joined, the default-interface join
     * is tried as a fallback.
     */
    private fun joinAllMulticastInterfaces(ms: MulticastSocket, groupAddr: InetAddress) {
        var joinedAny = false
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val inf = interfaces.nextElement()
                if (!inf.isUp || inf.isLoopback || !inf.supportsMulticast()) continue
                val hasIpv4 =
                    inf.inetAddresses.asSequence().any { addr -> addr is Inet4Address }
                if (!hasIpv4) continue
                try {
                    ms.joinGroup(
                        InetSocketAddress(groupAddr, WalkieTalkiePacketCodec.UDP_PORT),
                        inf,
                    )
                    joinedAny = true
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        if (!joinedAny) {
            try {
                @Suppress("DEPRECATION")
                ms.joinGroup(groupAddr)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Rebuilt on every frame, so interfaces that come up or change mid-session are picked up. The
     * ordered set drops duplicate addresses and keeps this order: the group, then each interface's
     * IPv4 broadcast address, then the limited broadcast address.
     */
    private fun resolveLanTargets(): List<InetAddress> {
        val targets = linkedSetOf<InetAddress>()
        try {
            targets += InetAddress.getByName(WalkieTalkiePacketCodec.MULTICAST_GROUP)
        } catch (_: Exception) {
        }
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val inf = interfaces.nextElement()
                if (!inf.isUp || inf.isLoopback) continue
                inf.interfaceAddresses.forEach { ifaceAddr ->
                    val broadcast = ifaceAddr.broadcast
                    if (broadcast is Inet4Address) targets += broadcast
                }
            }
        } catch (_: Exception) {
        }
        try {
            targets += InetAddress.getByName("255.255.255.255")
        } catch (_: Exception) {
        }
        return targets.toList()
    }

    /**
     * Each release is guarded separately, so one failure never skips the rest, and nulling every
     * field makes a second call do nothing.
     */
    private fun cleanupResources() {
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
        synchronized(audioTrackLock) {
            try {
                audioTrack?.stop()
            } catch (_: Exception) {
            }
            try {
                audioTrack?.release()
            } catch (_: Exception) {
            }
            audioTrack = null
        }
        try {
            // isHeld is checked first because the lock may have lapsed or never been acquired.
            multicastLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {
        }
        multicastLock = null
        try {
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {
        }
        wakeLock = null
    }

}
