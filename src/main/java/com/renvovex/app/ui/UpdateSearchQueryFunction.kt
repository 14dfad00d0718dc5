package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each query string is forwarded as given; arity 1 matches the single parameter.
 */
private class UpdateSearchQueryFunction(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "updateSearchQuery",
    "updateSearchQuery(Ljava/lang/String;)V",
    0,
),    (String) -> Unit {
    override fun invoke(query: String) {
        (receiver as AppViewModel).updateSearchQuery(query)
    }
}
