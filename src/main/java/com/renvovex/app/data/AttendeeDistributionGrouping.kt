/*
 * Groups attendee distribution records by item code into a lazy Kotlin Grouping.
 */
package com.renvovex.app.data

import com.renvovex.app.core.AttendeeDistributionEntity

internal fun Iterable<AttendeeDistributionEntity>.groupingByItemCode(): Grouping<AttendeeDistributionEntity, String> =
    groupingBy { it.itemCode }
