package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to stopWalkieService; takes no arguments and returns nothing.
 */
private class StopWalkieServiceFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    AppViewModel::class.java,
    "stopWalkieService",
    "stopWalkieService()V",
    0,
),    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).stopWalkieService()
    }
}
