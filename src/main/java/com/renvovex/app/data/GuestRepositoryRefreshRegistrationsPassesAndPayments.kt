/*
 * Refreshes the cached registrations and passes by clearing each table and refilling it from the
 * given lists, registrations first and passes second.
 */
package com.renvovex.app.data

import com.renvovex.app.core.GuestPassCacheEntity
import com.renvovex.app.core.GuestRegistrationCacheEntity

suspend fun GuestRepository.replaceRegistrationsAndPasses(
    regEntities: List<GuestRegistrationCacheEntity>,
    passEntities: List<GuestPassCacheEntity>
) {
    database.guestRegistrationCacheDao().deleteAll()
    database.guestRegistrationCacheDao().insertAll(regEntities)
    // The pass table is cleared even when passEntities is empty, which leaves no cached passes.
    database.guestPassCacheDao().deleteAll()
    database.guestPassCacheDao().insertAll(passEntities)
}
