/*
 * Wraps a receiver as a no-argument function that calls beginWalkieTransmit, behaving the same as
 * BeginWalkieTransmitFunction. A receiver that is not an AppViewModel makes invoke throw
 * ClassCastException.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class BeginWalkieTransmitFunction2(
    receiver: Any,
) : () -> Unit {
    private val reference = FunctionReferenceImpl(
        0,
        receiver,
        AppViewModel::class.java,
        "beginWalkieTransmit",
        "beginWalkieTransmit()V",
        0,
    )
    override fun invoke() {
        (reference.boundReceiver as AppViewModel).beginWalkieTransmit()
    }
}
