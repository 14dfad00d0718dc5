package com.renvovex.app.ui

/**
 * Starts transmitting on the bound view model; EndWalkieTransmitFunction binds the matching end
 * call.
 */
private class BeginWalkieTransmitFunction(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).beginWalkieTransmit()
    }
}
