package com.renvovex.app.ui

/**
 * Bound to loadMyAlumniProfile; arity 0, so the descriptor is "()V".
 */
private class LoadMyAlumniProfileFunction(
    private val receiver: Any,
) : () -> Unit {
    /**
     * The cast fails if the receiver given at construction is not an AppViewModel.
     */
    override fun invoke() {
        (receiver as AppViewModel).loadMyAlumniProfile()
    }
}
