package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as EndWalkieTransmitFunction; arity 0, no return value.
 */
private class EndWalkieTransmitFunction2(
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
