package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Starts transmitting on the bound view model; EndWalkieTransmitFunction binds the matching end
 * call.
 */
private class BeginWalkieTransmitFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    AppViewModel::class.java,
    "beginWalkieTransmit",
    "beginWalkieTransmit()V",
    0,
),    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).beginWalkieTransmit()
    }
}
