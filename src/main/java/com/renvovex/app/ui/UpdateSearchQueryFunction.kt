package com.renvovex.app.ui

/**
 * Each query string is forwarded as given; arity 1 matches the single parameter.
 */
private class UpdateSearchQueryFunction(
    private val receiver: Any,
) : (String) -> Unit {
    override fun invoke(query: String) {
        (receiver as AppViewModel).updateSearchQuery(query)
    }
}
