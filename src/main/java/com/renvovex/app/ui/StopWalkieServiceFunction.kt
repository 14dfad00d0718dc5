/*
 * Adapts a bound receiver into a no-argument callback that calls stopWalkieService. Invoke throws
 * ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class StopWalkieServiceFunction(
    receiver: Any,
) : () -> Unit {
    private val reference = FunctionReferenceImpl(
        0,
        receiver,
        AppViewModel::class.java,
        "stopWalkieService",
        "stopWalkieService()V",
        0,
    )
    override fun invoke() {
        (reference.boundReceiver as AppViewModel).stopWalkieService()
    }
}
