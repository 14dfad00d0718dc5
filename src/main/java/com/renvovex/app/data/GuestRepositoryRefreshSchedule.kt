/*
 * Replaces the cached schedule rows of one event, leaving the rows of other events untouched.
 */
package com.renvovex.app.data

import com.renvovex.app.core.GuestScheduleCacheEntity

suspend fun GuestRepository.replaceSchedule(eventUlid: String, entities: List<GuestScheduleCacheEntity>) {
    database.guestScheduleCacheDao().deleteForEvent(eventUlid)
    database.guestScheduleCacheDao().insertAll(entities)
}
