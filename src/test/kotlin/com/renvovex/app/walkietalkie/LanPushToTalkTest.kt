/*
 * Runs the walkie-talkie engine under Robolectric with fake audio and a loopback network.
 * ShadowAudioRecord feeds paced microphone frames, and ShadowAudioTrack reports every played
 * buffer with its track. Extra listening devices are separate copies of the WalkieTalkieEngine
 * singleton, defined by a loader of their own and reached only by reflection (call, state),
 * because their class is not the one this test was compiled against. The foreground service is
 * created, started and destroyed by hand in system(), which until() runs on every poll, and every
 * engine started is stopped in stop().
 */
package com.renvovex.app.walkietalkie

import android.Manifest
import android.app.Application
import android.media.AudioTrack
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.ui.shell.AppDriver
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

/** The volunteer's radio from the app's start, heard by two other devices on this host (loopback broadcast). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class LanPushToTalkTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val engineName = WalkieTalkieEngine::class.java.name
    /**
     * Engines to stop afterwards; typed Any since the copies are instances of other classes with
     * the same name.
     */
    private val listeners = mutableListOf<Any>()
    private var service: ServiceController<WalkieTalkieForegroundService>? = null

    @After fun stop() {
        service?.destroy()
        listeners.forEach { it.call("stopEngine") }
        app.stop()
    }

    @Test
    fun theVolunteerTalksOnAChannelAndOnlyThatChannelHearsTheNameAndTheRogerBeep() {
        // The microphone gives 20 ms frames of a level no beep has, at real-time pace.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // The 20 ms sleep paces reads like a real microphone. The 0x11 fill marks speech, so
            // later a played buffer whose first byte is 0x11 is known to be speech and not a beep.
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                data.fill(0x11, offset, offset + size)
                return size
            }
        })
        val played = ConcurrentLinkedQueue<Pair<AudioTrack, ByteArray>>()
        ShadowAudioTrack.addAudioDataListener { track, bytes, _ -> played += track to bytes }
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.launch()
        app.signIn("01700000001")
        app.downloadSnapshot()
        // The server's handlers change the store while holding this same lock, so the ids are read
        // under it.
        val (tenant, event, volunteer) = synchronized(app.server.store.lock) {
            val store = app.server.store
            Triple(store.tenantId, store.events.values.first { it.titleBn == "মহা পুনর্মিলনী" }.id,
                store.users.values.first { it.phone.endsWith("01700000001") }.fullName)
        }
        val sameChannel = otherDeviceEngine(tenant, event, "01JLISTENERSAME", WalkieTalkieChannel.CHANNEL_2)
        val otherChannel = otherDeviceEngine(tenant, event, "01JLISTENEROTHER", WalkieTalkieChannel.CHANNEL_3)

        app.click(app.s.tabWalkie)
        app.click("রেডিও চালু করুন")
        until { WalkieTalkieEngine.state.value.isServiceRunning }
        app.waitFor("ওয়াকি-টকি রেডিও সক্রিয়")
        app.click(WalkieTalkieChannel.CHANNEL_2.label(isBn = true))
        until { WalkieTalkieEngine.state.value.run { isServiceRunning && activeChannel == WalkieTalkieChannel.CHANNEL_2 } }
        app.node("PUSH TO\nTALK\n(PTT)").performTouchInput { down(center) }
        // The same-channel listener's active speaker name is the name carried in the volunteer's
        // packets.
        val heard = waitFor { state(sameChannel).activeSpeakerName }
        // The held button now reads TRANSMITTING; the finger lifts from it.
        app.node("TRANSMITTING").performTouchInput { up() }
        val rogerBeep = RogerBeepToneGenerator.generateEndRogerBeep()
        // The track that played the speech is the same-channel listener's: its last sound is the roger beep.
        val listenerTrack = waitFor { played.firstOrNull { it.second[0] == 0x11.toByte() }?.first }
        // Waits until the last buffer on that track equals, byte for byte, a locally generated
        // roger beep.
        waitFor { played.lastOrNull { it.first == listenerTrack }?.takeIf { it.second.contentEquals(rogerBeep) } }
        assertEquals(volunteer, heard)
        assertEquals(0L, state(otherChannel).packetsReceived)
        // Every speech buffer played on this host came through that one track, so the
        // other-channel listener played none.
        assertTrue(played.filter { it.second[0] == 0x11.toByte() }.all { it.first == listenerTrack })

        app.click("বন্ধ করুন")
        until { !WalkieTalkieEngine.state.value.isServiceRunning }
        app.waitFor("রেডিও চালু করুন")
    }

    @Test
    fun aQuickSecondPressKeepsTalkingAndARestartLeavesOneReceiver() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                return size
            }
        })
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val engine = WalkieTalkieEngine.also { listeners += it }
        engine.updateIdentity("01JTENANT", "01JEVENT", "01JSPEAKER", "Speaker")
        engine.startEngine(context)
        engine.startTransmitting()
        Thread.sleep(200)
        // Released and pressed again while the first transmission is still ending.
        engine.stopTransmitting()
        engine.startTransmitting()
        Thread.sleep(500)
        // A count taken now and again 200 ms later must have grown while still transmitting,
        // showing that the second press was not ended by the first release.
        val sent = engine.state.value.packetsSent
        Thread.sleep(200)
        assertTrue(engine.state.value.isTransmitting && engine.state.value.packetsSent > sent)
        engine.stopTransmitting()

        // Off and on again at once: only the new socket's loop is left.
        repeat(100) { engine.stopEngine(); engine.startEngine(context) }
        Thread.sleep(1_000)
        assertEquals(1, Thread.getAllStackTraces().values.count { trace -> trace.any { it.methodName == "receiveLoop" } })
    }

    /** Plays the system's part (app.waitUntil has just idled the main looper): the service the app starts is created and given each start; a stop destroys it. */
    private fun system() {
        // Takes every queued start: the first builds and creates the service from its intent, and
        // later ones give the same controller a new start command.
        while (true) {
            val intent = shadowOf(context).nextStartedService ?: break
            service = (service ?: Robolectric.buildService(WalkieTalkieForegroundService::class.java, intent).create())
                .withIntent(intent).startCommand(0, 1)
        }
        // A stop request destroys the service and forgets it, so the next start builds a new one.
        if (shadowOf(context).nextStoppedService != null) { service?.destroy(); service = null }
    }

    private fun until(done: () -> Boolean) = app.waitUntil { system(); done() }

    private fun <T : Any> waitFor(read: () -> T?): T {
        var seen: T? = null
        until { seen = read(); seen != null }
        return seen!!
    }

    /**
     * Picks the first public method of that name whatever its parameters, so it suits names that
     * have no overloads.
     */
    private fun Any.call(name: String, vararg args: Any?) = javaClass.methods.first { it.name == name }.invoke(this, *args)

    @Suppress("UNCHECKED_CAST")
    private fun state(engine: Any) = (engine.call("getState") as StateFlow<WalkieTalkieUiState>).value

    /**
     * The engine is a process-wide object: another device is a second copy of its class, made by the
     * sandbox's own instrumentation so the shadow applies to it too, running on this host.
     */
    private fun otherDeviceEngine(tenant: String, event: String, uid: String, channel: WalkieTalkieChannel): Any {
        val sandbox = javaClass.classLoader!!
        // Walks up the loader's class chain to the first declared field of that name and reads it
        // with access forced.
        fun field(name: String) = generateSequence<Class<*>>(sandbox.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }
            .apply { isAccessible = true }.get(sandbox)
        val instrumentor = field("classInstrumentor")
        val instrument = instrumentor.javaClass.methods.first { it.name == "instrument" && it.parameterCount == 3 }
        val details = instrument.parameterTypes[0].getConstructor(ByteArray::class.java)
        val loader = object : ClassLoader(sandbox) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> {
                // Only the engine and classes whose names begin with its name (its nested and
                // generated classes) are defined again here; channels, state and every other class
                // stay shared with the sandbox.
                if (!name.startsWith(engineName)) return super.loadClass(name, resolve)
                synchronized(getClassLoadingLock(name)) {
                    findLoadedClass(name)?.let { return it }
                    var bytes = sandbox.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
                    // Nested classes are defined from their bytes as compiled; only the engine
                    // class itself is instrumented.
                    if (name == engineName) {
                        bytes = instrument.invoke(instrumentor, details.newInstance(bytes), field("config"), field("classNodeProvider")) as ByteArray
                    }
                    return defineClass(name, bytes, 0, bytes.size)
                }
            }
        }
        // A Kotlin object keeps its single instance in the static INSTANCE field, so this copy has
        // its own, apart from the app's engine.
        val engine = loader.loadClass(engineName).getField("INSTANCE").get(null)
        engine.call("updateIdentity", tenant, event, uid, uid)
        engine.call("selectChannel", channel)
        engine.call("startEngine", context)
        return engine.also { listeners += it }
    }
}
