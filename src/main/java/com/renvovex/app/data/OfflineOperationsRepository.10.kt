package com.renvovex.app.data

import android.content.Context
import androidx.room.withTransaction
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.renvovex.app.core.RenvovexOfflineDatabase
import java.util.concurrent.TimeUnit

open class OfflineOperationsRepository(
    val database: RenvovexOfflineDatabase,
    context: Context,
) {
    /**
     * Keeps the application context, not the caller's.
     */
    private val appContext = context.applicationContext

    suspend fun clearSnapshotForEvent(eventUlid: String) {
        // All seven deletes commit together or not at all, so no reader sees part of an event's
        // snapshot removed.
        database.withTransaction {
            database.snapshotMetaDao().deleteByEvent(eventUlid)
            database.attendeeDao().deleteByEvent(eventUlid)
            database.revokedTokenHashDao().deleteByEvent(eventUlid)
            database.distributionItemDao().deleteByEvent(eventUlid)
            database.attendeeDistributionDao().deleteByEvent(eventUlid)
            database.registrationTierDao().deleteByEvent(eventUlid)
            database.batchDao().deleteByEvent(eventUlid)
        }
    }

    fun enqueueBackgroundSync() {
        // Waits for a network connection, and retries back off exponentially from 15 seconds.
        val work = OneTimeWorkRequest.Builder(OperationsSyncWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
            .build()
        // REPLACE cancels any pending or running work under this name, so at most one sync request
        // exists at a time.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            "renvovex_volunteer_ops_sync",
            ExistingWorkPolicy.REPLACE,
            work,
        )
    }

    open suspend fun wipeAllLocalUserData() {
        wipeAllLocalUserDataImpl(this)
    }

    companion object
}
