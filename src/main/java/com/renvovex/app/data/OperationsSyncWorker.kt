/*
 * Runs one sync of queued operations as a WorkManager job and turns the repository's returned
 * summary into a job result.
 */
package com.renvovex.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.renvovex.app.RenvovexApplication

class OperationsSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val repository = (applicationContext as? RenvovexApplication)?.repository ?: return Result.failure()
        val summary = repository.syncPendingOperationsNow()
        return when {
            // This is checked before errorMessage, so a revoked device ends as failure and is
            // never retried, even when an error message is also set.
            summary.deviceRevoked -> Result.failure()
            summary.errorMessage != null -> Result.retry()
            else -> Result.success()
        }
    }
}
