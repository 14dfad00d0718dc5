package com.renvovex.app.ui

/**
 * Internal rather than private, so code elsewhere in the module can create it.
 */
internal class UpdateEventUlidInputFunction(
    private val receiver: Any,
) : (String) -> Unit {
    /**
     * The ULID text is forwarded unchanged; the cast throws for non-AppViewModel receivers.
     */
    override fun invoke(ulid: String) {
        (receiver as AppViewModel).updateEventUlidInput(ulid)
    }
}
