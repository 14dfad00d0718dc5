/*
 * Adapts a bound receiver into a no-argument callback that calls clearLastQrResult. Invoke throws
 * ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearLastQrResultFunction(
    receiver: Any,
) : () -> Unit {
    private val reference = FunctionReferenceImpl(
        0,
        receiver,
        AppViewModel::class.java,
        "clearLastQrResult",
        "clearLastQrResult()V",
        0,
    )
    override fun invoke() {
        (reference.boundReceiver as AppViewModel).clearLastQrResult()
    }
}
