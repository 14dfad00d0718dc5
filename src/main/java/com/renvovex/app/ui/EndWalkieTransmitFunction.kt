package com.renvovex.app.ui

/**
 * Bound to endWalkieTransmit; arity 0 and no return value.
 */
private class EndWalkieTransmitFunction(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).endWalkieTransmit()
    }
}
