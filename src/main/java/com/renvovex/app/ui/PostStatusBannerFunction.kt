/*
 * Turns a bound receiver into a String callback that calls postStatusBanner with the message.
 * Invoke throws ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class PostStatusBannerFunction(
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
