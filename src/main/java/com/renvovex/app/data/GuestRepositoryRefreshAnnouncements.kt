/*
 * Replaces all cached announcements by deleting every row and then inserting the given list.
 */
package com.renvovex.app.data

import com.renvovex.app.core.GuestAnnouncementCacheEntity

suspend fun GuestRepository.replaceAnnouncements(entities: List<GuestAnnouncementCacheEntity>) {
    database.guestAnnouncementCacheDao().deleteAll()
    database.guestAnnouncementCacheDao().insertAll(entities)
}
