/*
 * Adds one new guest registration and its passes to the local cache, registration first, without
 * deleting any existing rows.
 */
package com.renvovex.app.data

import com.renvovex.app.core.GuestPassCacheEntity
import com.renvovex.app.core.GuestRegistrationCacheEntity

suspend fun GuestRepository.createRegistrationRows(
    regEntity: GuestRegistrationCacheEntity,
    passEntities: List<GuestPassCacheEntity>
) {
    database.guestRegistrationCacheDao().insertAll(listOf(regEntity))
    // A registration with no passes writes only the registration row.
    if (passEntities.isNotEmpty()) database.guestPassCacheDao().insertAll(passEntities)
}
