package com.renvovex.app.ui

import com.renvovex.app.walkietalkie.WalkieTalkieChannel

/**
 * Arity 1; the channel object is passed as is to selectWalkieChannel.
 */
private class SelectWalkieChannelFunction(
    private val receiver: Any,
) : (WalkieTalkieChannel) -> Unit {
    override fun invoke(channel: WalkieTalkieChannel) {
        (receiver as AppViewModel).selectWalkieChannel(channel)
    }
}
