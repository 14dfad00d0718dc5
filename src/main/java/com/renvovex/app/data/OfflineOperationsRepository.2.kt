package com.renvovex.app.data

import android.content.Context
import androidx.room.withTransaction
import androidx.work.WorkManager
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.walkietalkie.WalkieTalkieForegroundService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class OfflineOperationsRepository(
    private val keystoreProvider: DeviceKeystoreProvider,
    private val database: RenvovexOfflineDatabase,
    private val onClearMemoryCaches: () -> Unit = {},
    private val bestEffortSignOutScope: CoroutineScope,
    context: Context,
) {
    private val appContext: Context = context.applicationContext

    suspend fun signOutWipe() {
        // The session and device UID are read before anything is cleared, so the remote sign-out
        // still has a host, token and UID once the local session is gone.
        val s = keystoreProvider.loadSession()
        val deviceUid = keystoreProvider.getOrCreateDeviceUid()
        // A failure to stop the service is swallowed so it can't block the wipe.
        runCatching { WalkieTalkieForegroundService.stop(appContext) }
        onClearMemoryCaches()
        keystoreProvider.setLastRegisteredPushToken(null)
        wipeAllLocalUserData()
        keystoreProvider.clearSession()
        // The remote sign-out runs only when both token and host are non-blank, and on a separate
        // scope, so the local wipe never waits on the network.
        if (s != null && s.token.isNotBlank() && s.tenantHost.isNotBlank()) {
            val host = s.tenantHost
            val token = s.token
            bestEffortSignOutScope.launch {
                runBestEffortSignOut(host, token, deviceUid)
            }
        }
    }

    // Unlike sign-out, the session is kept, the device is marked revoked and no remote call is
    // made.
    suspend fun handleDeviceRevoked() {
        runCatching { WalkieTalkieForegroundService.stop(appContext) }
        onClearMemoryCaches()
        keystoreProvider.markDeviceRevoked()
        keystoreProvider.setLastRegisteredPushToken(null)
        wipeAllLocalUserData()
    }

    open suspend fun wipeAllLocalUserData() {
        // Sync work is cancelled before its queue is cleared; a failure here doesn't stop the
        // wipe.
        runCatching {
            WorkManager.getInstance(appContext).cancelUniqueWork("renvovex_volunteer_ops_sync")
        }
        // All tables are cleared in one transaction, so a failure leaves none of them partly
        // wiped.
        database.withTransaction {
            database.offlineActionQueueDao().clearAll()
            database.eventConfirmedMediaDao().clearAll()
            database.conflictRecordDao().clearAll()
            database.conflictSetDao().clearAll()
            database.outboundSyncStatusDao().clearAll()
            database.eventVolunteersDao().clearAll()
            database.eventAgencyContactsDao().clearAll()
            database.incidentMarkersDao().clearAll()
            database.snapshotSyncAuditDao().clearAll()
            database.walkieTalkieOutboxDao().clearAll()
            database.walkieTalkiePttClipDao().clearAll()
            database.walkieTalkieSessionDao().clearAll()
            database.snapshotMetaDao().clearAll()
            database.userStatusRowDao().clearAll()
        }
        // Cache deletion errors are ignored after the database is already cleared.
        runCatching {
            File(appContext.cacheDir, "renvovex_pdfs").deleteRecursively()
            File(appContext.cacheDir, "renvovex_frames").deleteRecursively()
        }
    }

    // Returns how many expired snapshots were cleared; zero when none have expired.
    suspend fun purgeExpiredSnapshotsOnStartup(): Int {
        val now = System.currentTimeMillis()
        val expiredList = database.snapshotMetaDao().getExpired(now)
        for (expired in expiredList) {
            clearSnapshotForEvent(expired.eventUlid)
        }
        return expiredList.size
    }

    // Without an event, the latest snapshot is used; an expired one is cleared before failing.
    private suspend fun requireActiveNonExpiredSnapshot(eventUlid: String? = null): EventSnapshotMetaEntity {
        val meta = if (eventUlid != null) {
            database.snapshotMetaDao().getByEvent(eventUlid)
        } else {
            database.snapshotMetaDao().getLatest()
        } ?: throw SnapshotUnavailableOrExpiredException(
            false,
            "No active offline snapshot. Download an event snapshot first.",
            "\u0995\u09cb\u09a8\u09cb \u09b8\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a8\u09c7\u0987\u0964 \u0986\u0997\u09c7 \u0987\u09ad\u09c7\u09a8\u09cd\u099f \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964",
        )
        // Expiry is inclusive: a snapshot is still valid at exactly expiresAtEpochMs.
        if (System.currentTimeMillis() <= meta.expiresAtEpochMs) {
            return meta
        }
        clearSnapshotForEvent(meta.eventUlid)
        throw SnapshotUnavailableOrExpiredException(
            true,
            "Offline event snapshot has expired. Download a fresh snapshot.",
            "\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f\u09c7\u09b0 \u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b8\u09cd\u09a8\u09cd\u09af\u09be\u09aa\u09b6\u099f \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964",
        )
    }

    companion object
}
