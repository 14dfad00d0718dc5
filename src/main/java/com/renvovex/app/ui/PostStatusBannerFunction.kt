package com.renvovex.app.ui

/**
 * Arity 1 and the descriptor both describe one String argument and a void return.
 */
private class PostStatusBannerFunction(
    private val receiver: Any,
) : (String) -> Unit {
    /**
     * The message is passed on unchanged to the bound view model.
     */
    override fun invoke(message: String) {
        (receiver as AppViewModel).postStatusBanner(message)
    }
}
