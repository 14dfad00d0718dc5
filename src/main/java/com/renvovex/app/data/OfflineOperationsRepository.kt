package com.renvovex.app.data

import android.content.Context
import androidx.room.withTransaction
import androidx.work.WorkManager
import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.DistributionItemEntity
import com.renvovex.app.core.EventSnapshotMetaEntity
import com.renvovex.app.core.PendingSyncOperationEntity
import com.renvovex.app.core.RegistrationTierEntity
import com.renvovex.app.core.RenvovexOfflineDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow

class OfflineOperationsRepository(
    context: Context,
    val keystoreProvider: DeviceKeystoreProvider,
    val database: RenvovexOfflineDatabase,
    val apiClient: RenvovexApiClient,
    private val onClearMemoryCaches: () -> Unit = {},
    private val bestEffortSignOutScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    // Holds the application context, never an Activity, so it can outlive screens.
    private val appContext = context.applicationContext

    fun observeSnapshotMeta(): Flow<EventSnapshotMetaEntity?> = database.snapshotMetaDao().observeLatest()
    fun observeAttendeeCount(eventUlid: String): Flow<Int> = database.attendeeDao().observeCountForEvent(eventUlid)
    fun observeCheckedInCount(eventUlid: String): Flow<Int> = database.attendeeDao().observeCheckedInCountForEvent(eventUlid)
    fun observeDistributionItems(eventUlid: String): Flow<List<DistributionItemEntity>> =
        database.distributionItemDao().observeActiveForEvent(eventUlid)

    fun observeTotalDistributionsForEvent(eventUlid: String): Flow<Int> =
        database.attendeeDistributionDao().observeTotalForEvent(eventUlid)

    fun observeTotalDistributionsForItem(eventUlid: String, itemCode: String): Flow<Int> =
        database.attendeeDistributionDao().observeTotalForItem(eventUlid, itemCode)

    fun observeRegistrationTiers(eventUlid: String): Flow<List<RegistrationTierEntity>> =
        database.registrationTierDao().observeActiveForEvent(eventUlid)

    fun observeBatches(eventUlid: String): Flow<List<BatchEntity>> =
        database.batchDao().observeForEvent(eventUlid)

    fun observePendingOperations(): Flow<List<PendingSyncOperationEntity>> =
        database.pendingSyncOperationDao().observeAll()

    fun observeOperationCountByStatus(status: String): Flow<Int> =
        database.pendingSyncOperationDao().observeCountByStatus(status)

    suspend fun wipeAllLocalVolunteerData() {
        // Cancel the queued sync first so it does not run against tables being emptied.
        // runCatching keeps a WorkManager failure from blocking the wipe.
        runCatching { WorkManager.getInstance(appContext).cancelUniqueWork(SYNC_WORK_NAME) }
        // One transaction, so either every volunteer table is cleared or none is. Pending
        // operations are dropped too, not sent.
        database.withTransaction {
            database.snapshotMetaDao().deleteAll()
            database.attendeeDao().deleteAll()
            database.revokedTokenHashDao().deleteAll()
            database.distributionItemDao().deleteAll()
            database.attendeeDistributionDao().deleteAll()
            database.registrationTierDao().deleteAll()
            database.batchDao().deleteAll()
            database.pendingSyncOperationDao().deleteAll()
        }
    }

    suspend fun wipeAllLocalGuestData() {
        // Clears only guest cache tables. Volunteer data is left alone.
        database.withTransaction {
            database.guestRegistrationCacheDao().deleteAll()
            database.guestPassCacheDao().deleteAll()
            database.guestScheduleCacheDao().deleteAll()
            database.guestAnnouncementCacheDao().deleteAll()
        }
        // Guest file caches live under cacheDir; wipe them with the DB.
        runCatching {
            // Runs after the DB transaction has committed. deleteRecursively reports partial
            // failure by returning false, and runCatching stops any exception here from undoing
            // the wipe.
            File(appContext.cacheDir, "renvovex_pdfs").deleteRecursively()
            File(appContext.cacheDir, "renvovex_frames").deleteRecursively()
        }
    }

    companion object {
        /**
         * Must match the unique name the sync work is enqueued under, or the cancel above does
         * nothing.
         */
        private const val SYNC_WORK_NAME = "renvovex_volunteer_ops_sync"
    }
}
