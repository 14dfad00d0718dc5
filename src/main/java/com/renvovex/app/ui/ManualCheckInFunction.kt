/*
 * Exposes manualCheckIn on a bound AppViewModel as a function taking one OfflineAttendeeEntity.
 * The arity is 1, and invoke hands the attendee over unchanged; a receiver of another type throws.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.OfflineAttendeeEntity
import kotlin.jvm.internal.FunctionReferenceImpl

private class ManualCheckInFunction(
    receiver: Any,
) : (OfflineAttendeeEntity) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "manualCheckIn",
        "manualCheckIn(Lcom/renvovex/app/core/OfflineAttendeeEntity;)V",
        0,
    )
    override fun invoke(attendee: OfflineAttendeeEntity) {
        (reference.boundReceiver as AppViewModel).manualCheckIn(attendee)
    }
}
