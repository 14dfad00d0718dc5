/*
 * Exposes selectWalkieChannel on a bound AppViewModel as a function taking one
 * WalkieTalkieChannel. The arity of 1 matches that parameter, and invoke passes the channel on
 * unchanged.
 */
package com.renvovex.app.ui

import com.renvovex.app.walkietalkie.WalkieTalkieChannel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectWalkieChannelFunction(
    receiver: Any,
) : (WalkieTalkieChannel) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "selectWalkieChannel",
        "selectWalkieChannel(Lcom/renvovex/app/walkietalkie/WalkieTalkieChannel;)V",
        0,
    )
    override fun invoke(channel: WalkieTalkieChannel) {
        (reference.boundReceiver as AppViewModel).selectWalkieChannel(channel)
    }
}
