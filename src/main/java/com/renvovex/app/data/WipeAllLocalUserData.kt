/*
 * Calls deleteAll on each listed DAO of the repository's database in turn, suspending on each call
 * until it returns.
 */
package com.renvovex.app.data

/** Deletes all locally cached user data, table by table. */
suspend fun OfflineOperationsRepository.wipeAllLocalUserDataTables() {
    database.snapshotMetaDao().deleteAll()
    database.attendeeDao().deleteAll()
    database.revokedTokenHashDao().deleteAll()
    database.distributionItemDao().deleteAll()
    database.attendeeDistributionDao().deleteAll()
    database.registrationTierDao().deleteAll()
    database.batchDao().deleteAll()
    // This also drops queued sync operations, so any not yet sent to the server are lost.
    database.pendingSyncOperationDao().deleteAll()
    database.guestRegistrationCacheDao().deleteAll()
    database.guestPassCacheDao().deleteAll()
    database.guestScheduleCacheDao().deleteAll()
    database.guestAnnouncementCacheDao().deleteAll()
}
