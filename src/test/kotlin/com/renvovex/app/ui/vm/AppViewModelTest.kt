/*
 * Exercises AppViewModel with no UI, against a StubApiServer started for each test after
 * FakeAndroidKeyStore is installed. await polls uiState for up to 20 seconds and idles the main
 * looper on each pass, so results posted there can land. It fails with "no" plus what it was
 * waiting for. signIn follows the login screen's order: set the host, verify it, wait for the
 * verified institution, enter the credentials, sign in, then wait for the password to clear. All
 * view models in a test share one application, so a session stored by one is seen by the next. The
 * restart check relies on that.
 */
package com.renvovex.app.ui.vm

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.renvovex.app.RenvovexApplication
import com.renvovex.app.ui.AppMode
import com.renvovex.app.ui.AppRootUiState
import com.renvovex.app.ui.AppViewModel
import com.renvovex.stubs.keystore.FakeAndroidKeyStore
import com.renvovex.stubs.server.StubApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AppViewModel as the app builds it, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private lateinit var stub: StubApiServer
    private lateinit var app: RenvovexApplication

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        stub = StubApiServer.start()
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Each pass checks the condition first, so a state that already holds returns at once without
     * sleeping.
     */
    private fun AppViewModel.await(what: String, done: (AppRootUiState) -> Boolean): AppRootUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(uiState.value)) {
            // check throws IllegalStateException, for example "no guest data", once 20 seconds
            // have passed.
            check(System.currentTimeMillis() < deadline) { "no $what" }
            // Idling the main looper runs the tasks that other threads posted there, so the state
            // can change between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return uiState.value
    }

    /** The login screen's steps: verify the host, then sign in with a demo account. */
    private fun signIn(phone: String): AppViewModel = AppViewModel(app).apply {
        updateTenantHost(stub.hostAndPort)
        verifyHostConnection()
        // Credentials are entered only after the host is verified, matching the screen's order.
        await("verified host") { it.loginState.verifiedInstitution != null }
        updateIdentifier(phone)
        updatePassword("<password>")
        signIn()
        await("signed-in session") { it.loginState.password.isEmpty() }
    }

    @Test
    fun guestSignsInAndSeesTheGuestData() {
        val vm = signIn("01700000002")
        val state = vm.await("guest data") {
            // Every list must be non-empty before the assertions read the state.
            it.availableEvents.isNotEmpty() && it.guestState.myProfile != null &&
                it.guestState.directoryEntries.isNotEmpty() && it.guestState.galleryPhotos.isNotEmpty() &&
                it.guestState.community.posts.isNotEmpty() && it.guestState.community.polls.isNotEmpty()
        }
        assertEquals("Farhana Akter", state.session!!.userFullName)
        assertEquals(stub.hostAndPort, state.session!!.tenantHost)
        assertEquals(AppMode.GUEST, state.activeMode)
        // The selected event must be the first available event.
        assertEquals(state.availableEvents.first().publicId, state.guestState.selectedEventUlid)
        assertTrue(state.guestState.batches.isNotEmpty() && state.guestState.paymentMethods.isNotEmpty())
        assertEquals("", state.loginState.password)
    }

    @Test
    fun supportMessageAndNotifications() = runBlocking {
        val vm = signIn("01700000002")
        vm.sendSupportMessage("payment", "Receipt", "My receipt is missing.")
        // The status banner must contain the SUP- prefix.
        assertTrue(vm.uiState.value.statusBanner!!.contains("SUP-"))
        vm.refreshNotifications()
        assertTrue(vm.uiState.value.notifications.any { it.readAt == null })
        vm.markAllNotificationsRead()
        // After marking all as read, the list must be non-empty and every item must carry readAt.
        assertTrue(vm.uiState.value.notifications.let { it.isNotEmpty() && it.all { n -> n.readAt != null } })
        assertFalse(vm.uiState.value.isBusy)
    }

    @Test
    fun modeAndLocaleRules() {
        val guest = signIn("01700000002")
        guest.switchMode(AppMode.VOLUNTEER)
        // A guest account that asks for volunteer mode stays in guest mode.
        assertEquals(AppMode.GUEST, guest.uiState.value.activeMode)

        // A second sign-in on a new view model replaces the stored session with the volunteer's.
        val volunteer = signIn("01700000001")
        assertEquals(AppMode.VOLUNTEER, volunteer.uiState.value.activeMode)
        volunteer.switchMode(AppMode.GUEST)
        assertEquals(AppMode.GUEST, volunteer.uiState.value.activeMode)
        val locale = volunteer.uiState.value.locale
        volunteer.toggleLocale()
        assertEquals(locale.toggle(), volunteer.uiState.value.locale)

        // A restart restores the stored session, the locale and volunteer mode.
        val restarted = AppViewModel(app).uiState.value
        assertEquals("Tanvir Ahmed", restarted.session?.userFullName)
        assertEquals(locale.toggle(), restarted.locale)
        assertEquals(AppMode.VOLUNTEER, restarted.activeMode)
    }

    @Test
    fun revokedDeviceFallsBackToGuest() {
        val vm = signIn("01700000001")
        stub.revokeDevice(app.keystoreProvider.getOrCreateDeviceUid())
        // The snapshot download is the first call made after the revocation, and it targets the
        // first loaded event.
        vm.downloadSnapshot(vm.await("events") { it.availableEvents.isNotEmpty() }.availableEvents.first().publicId)
        val state = vm.await("guest mode") { it.activeMode == AppMode.GUEST }
        assertTrue(state.session!!.isDeviceRevoked)
        assertFalse(state.statusBanner.isNullOrBlank())
        // Once revoked, the session can no longer switch back to volunteer mode.
        vm.switchMode(AppMode.VOLUNTEER)
        assertEquals(AppMode.GUEST, vm.uiState.value.activeMode)
    }
}
