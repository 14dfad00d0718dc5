/*
 * Turns a receiver into a no-argument function whose invoke calls beginWalkieTransmit on it. The
 * receiver must be an AppViewModel, or the cast in invoke throws ClassCastException.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class BeginWalkieTransmitFunction(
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
