/*
 * Forwards one query string to lookupAttendeeForDistributionByQrOrQuery on the bound AppViewModel.
 * This wrapper does not inspect, trim or split the string before passing it on.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class LookupAttendeeForDistributionByQrOrQueryFunction(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "lookupAttendeeForDistributionByQrOrQuery",
        "lookupAttendeeForDistributionByQrOrQuery(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(query: String) {
        (reference.boundReceiver as AppViewModel).lookupAttendeeForDistributionByQrOrQuery(query)
    }
}
