package com.renvovex.app.ui

import com.renvovex.app.data.UpsertAlumniRequestDto

/**
 * Arity 2 counts the request and the completion callback; the descriptor types the callback as
 * Function0.
 */
private class SaveMyAlumniProfileFunction(
    private val receiver: Any,
) : (UpsertAlumniRequestDto, () -> Unit) -> Unit {
    /**
     * onDone is only passed along here; saveMyAlumniProfile decides when it runs.
     */
    override fun invoke(request: UpsertAlumniRequestDto, onDone: () -> Unit) {
        (receiver as AppViewModel).saveMyAlumniProfile(request, onDone)
    }
}
