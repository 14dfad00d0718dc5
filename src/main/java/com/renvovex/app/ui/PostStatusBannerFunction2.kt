package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target and descriptor as PostStatusBannerFunction; both forward to postStatusBanner.
 */
private class PostStatusBannerFunction2(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "postStatusBanner",
    "postStatusBanner(Ljava/lang/String;)V",
    0,
),    (String) -> Unit {
    override fun invoke(message: String) {
        (receiver as AppViewModel).postStatusBanner(message)
    }
}
