package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to endWalkieTransmit; arity 0 and no return value.
 */
private class EndWalkieTransmitFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    AppViewModel::class.java,
    "endWalkieTransmit",
    "endWalkieTransmit()V",
    0,
),    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).endWalkieTransmit()
    }
}
