package com.renvovex.app.ui

/**
 * Bound to clearSpotOutcome; arity 0, no return value.
 */
private class ClearSpotOutcomeFunction(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).clearSpotOutcome()
    }
}
