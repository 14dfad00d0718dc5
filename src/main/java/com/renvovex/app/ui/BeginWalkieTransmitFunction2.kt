package com.renvovex.app.ui

/**
 * Same target as BeginWalkieTransmitFunction; arity 0, descriptor "()V".
 */
private class BeginWalkieTransmitFunction2(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).beginWalkieTransmit()
    }
}
