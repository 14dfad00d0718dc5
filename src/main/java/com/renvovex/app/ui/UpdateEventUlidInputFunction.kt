/*
 * Wraps updateEventUlidInput as a String callback. It is internal rather than private like its
 * sibling wrappers, so code anywhere in the module can create it.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateEventUlidInputFunction(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "updateEventUlidInput",
        "updateEventUlidInput(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(ulid: String) {
        (reference.boundReceiver as AppViewModel).updateEventUlidInput(ulid)
    }
}
