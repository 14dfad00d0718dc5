package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Internal rather than private, so code elsewhere in the module can create it.
 */
internal class UpdateEventUlidInputFunction(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    AppViewModel::class.java,
    "updateEventUlidInput",
    "updateEventUlidInput(Ljava/lang/String;)V",
    0,
),    (String) -> Unit {
    /**
     * The ULID text is forwarded unchanged; the cast throws for non-AppViewModel receivers.
     */
    override fun invoke(ulid: String) {
        (receiver as AppViewModel).updateEventUlidInput(ulid)
    }
}
