/*
 * Turns a receiver into a String callback that calls postStatusBanner, behaving the same as
 * PostStatusBannerFunction. A receiver that is not an AppViewModel makes invoke throw.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class PostStatusBannerFunction2(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "postStatusBanner",
        "postStatusBanner(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(message: String) {
        (reference.boundReceiver as AppViewModel).postStatusBanner(message)
    }
}
