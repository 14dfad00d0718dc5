package com.renvovex.app.ui

/**
 * Bound to clearLastQrResult; no arguments, so arity 0 and "()V".
 */
private class ClearLastQrResultFunction(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).clearLastQrResult()
    }
}
