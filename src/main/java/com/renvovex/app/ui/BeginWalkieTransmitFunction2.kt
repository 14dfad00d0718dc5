package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as BeginWalkieTransmitFunction; arity 0, descriptor "()V".
 */
private class BeginWalkieTransmitFunction2(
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
