package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor both describe one String argument and a void return.
 */
private class PostStatusBannerFunction(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "postStatusBanner",
    "postStatusBanner(Ljava/lang/String;)V",
    0,
),    (String) -> Unit {
    /**
     * The message is passed on unchanged to the bound view model.
     */
    override fun invoke(message: String) {
        (receiver as AppViewModel).postStatusBanner(message)
    }
}
