/*
 * Wraps a receiver as a no-argument function that calls endWalkieTransmit, the same as
 * EndWalkieTransmitFunction. A receiver that is not an AppViewModel makes invoke throw.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class EndWalkieTransmitFunction2(
    receiver: Any,
) : () -> Unit {
    private val reference = FunctionReferenceImpl(
        0,
        receiver,
        AppViewModel::class.java,
        "endWalkieTransmit",
        "endWalkieTransmit()V",
        0,
    )
    override fun invoke() {
        (reference.boundReceiver as AppViewModel).endWalkieTransmit()
    }
}
