/*
 * Turns a bound receiver into a String callback that calls selectGuestEvent with the event id.
 * Invoke throws ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectGuestEventFunction(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "selectGuestEvent",
        "selectGuestEvent(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(eventId: String) {
        (reference.boundReceiver as AppViewModel).selectGuestEvent(eventId)
    }
}
