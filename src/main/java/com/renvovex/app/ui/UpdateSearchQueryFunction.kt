/*
 * Turns a bound receiver into a String callback that calls updateSearchQuery with the query.
 * Invoke throws ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateSearchQueryFunction(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "updateSearchQuery",
        "updateSearchQuery(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(query: String) {
        (reference.boundReceiver as AppViewModel).updateSearchQuery(query)
    }
}
