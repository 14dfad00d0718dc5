package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to clearLastQrResult; no arguments, so arity 0 and "()V".
 */
private class ClearLastQrResultFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    AppViewModel::class.java,
    "clearLastQrResult",
    "clearLastQrResult()V",
    0,
),    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).clearLastQrResult()
    }
}
