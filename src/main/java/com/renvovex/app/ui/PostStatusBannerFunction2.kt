package com.renvovex.app.ui

/**
 * Same target and descriptor as PostStatusBannerFunction; both forward to postStatusBanner.
 */
private class PostStatusBannerFunction2(
    private val receiver: Any,
) : (String) -> Unit {
    override fun invoke(message: String) {
        (receiver as AppViewModel).postStatusBanner(message)
    }
}
