package com.renvovex.app.walkietalkie

import android.app.Application
import android.media.AudioTrack
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [LoopbackLanShadow::class])
class LanPushToTalkTest {
    private val engineName = WalkieTalkieEngine::class.java.name

    @Test
    fun aTransmissionIsHeardWithNameAndRogerBeepOnTheSameChannelOnly() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The microphone gives 20 ms frames of a level no beep has, at real-time pace.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                data.fill(0x11, offset, offset + size)
                return size
            }
        })
        val played = ConcurrentLinkedQueue<Pair<AudioTrack, ByteArray>>()
        ShadowAudioTrack.addAudioDataListener { track, bytes, _ -> played += track to bytes }
        val sameChannel = otherDeviceEngine("01JLISTENERSAME", WalkieTalkieChannel.CHANNEL_2)
        val otherChannel = otherDeviceEngine("01JLISTENEROTHER", WalkieTalkieChannel.CHANNEL_3)

        WalkieTalkieForegroundService.start(app, "01JTENANT", "01JEVENT", "01JSPEAKER", "Rahim", WalkieTalkieChannel.CHANNEL_2.id)
        val service = Robolectric.buildService(WalkieTalkieForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        assertTrue(WalkieTalkieEngine.state.value.isServiceRunning)
        WalkieTalkieEngine.startTransmitting()
        val heard = waitFor { state(sameChannel).activeSpeakerName }
        WalkieTalkieEngine.stopTransmitting()
        val rogerBeep = RogerBeepToneGenerator.generateEndRogerBeep()
        // The track that played the speech is the same-channel listener's: its last sound is the roger beep.
        val listenerTrack = waitFor { played.firstOrNull { it.second[0] == 0x11.toByte() }?.first }
        waitFor { played.lastOrNull { it.first == listenerTrack }?.takeIf { it.second.contentEquals(rogerBeep) } }
        service.destroy()
        listOf(sameChannel, otherChannel).forEach { it.call("stopEngine") }

        assertEquals("Rahim", heard)
        assertFalse(WalkieTalkieEngine.state.value.isServiceRunning)
        assertEquals(0L, state(otherChannel).packetsReceived)
        assertTrue(played.filter { it.second[0] == 0x11.toByte() }.all { it.first == listenerTrack })
    }

    private fun <T : Any> waitFor(read: () -> T?): T {
        repeat(250) { read()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("not seen within 5 s")
    }

    private fun Any.call(name: String, vararg args: Any?) = javaClass.methods.first { it.name == name }.invoke(this, *args)

    @Suppress("UNCHECKED_CAST")
    private fun state(engine: Any) = (engine.call("getState") as StateFlow<WalkieTalkieUiState>).value

    /**
     * The engine is a process-wide object: another device is a second copy of its class, made by the
     * sandbox's own instrumentation so the shadow applies to it too, running on this host.
     */
    private fun otherDeviceEngine(uid: String, channel: WalkieTalkieChannel): Any {
        val sandbox = javaClass.classLoader!!
        fun field(name: String) = generateSequence<Class<*>>(sandbox.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }
            .apply { isAccessible = true }.get(sandbox)
        val instrumentor = field("classInstrumentor")
        val instrument = instrumentor.javaClass.methods.first { it.name == "instrument" && it.parameterCount == 3 }
        val details = instrument.parameterTypes[0].getConstructor(ByteArray::class.java)
        val loader = object : ClassLoader(sandbox) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> {
                if (!name.startsWith(engineName)) return super.loadClass(name, resolve)
                synchronized(getClassLoadingLock(name)) {
                    findLoadedClass(name)?.let { return it }
                    var bytes = sandbox.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
                    if (name == engineName) {
                        bytes = instrument.invoke(instrumentor, details.newInstance(bytes), field("config"), field("classNodeProvider")) as ByteArray
                    }
                    return defineClass(name, bytes, 0, bytes.size)
                }
            }
        }
        val engine = loader.loadClass(engineName).getField("INSTANCE").get(null)
        engine.call("updateIdentity", "01JTENANT", "01JEVENT", uid, uid)
        engine.call("selectChannel", channel)
        engine.call("startEngine", ApplicationProvider.getApplicationContext<Application>())
        return engine
    }
}
