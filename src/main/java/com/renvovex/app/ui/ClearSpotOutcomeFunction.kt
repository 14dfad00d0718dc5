package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to clearSpotOutcome; arity 0, no return value.
 */
private class ClearSpotOutcomeFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    AppViewModel::class.java,
    "clearSpotOutcome",
    "clearSpotOutcome()V",
    0,
),    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).clearSpotOutcome()
    }
}
