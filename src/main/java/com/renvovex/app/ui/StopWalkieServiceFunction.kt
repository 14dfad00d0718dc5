package com.renvovex.app.ui

/**
 * Bound to stopWalkieService; takes no arguments and returns nothing.
 */
private class StopWalkieServiceFunction(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).stopWalkieService()
    }
}
