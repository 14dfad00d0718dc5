package com.renvovex.app.ui

/**
 * Same target as EndWalkieTransmitFunction; arity 0, no return value.
 */
private class EndWalkieTransmitFunction2(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).endWalkieTransmit()
    }
}
