package com.renvovex.app.ui

/**
 * Arity 1: one String parameter, passed on whether it came from a QR code or typed text.
 */
private class LookupAttendeeForDistributionByQrOrQueryFunction(
    private val receiver: Any,
) : (String) -> Unit {
    override fun invoke(query: String) {
        (receiver as AppViewModel).lookupAttendeeForDistributionByQrOrQuery(query)
    }
}
