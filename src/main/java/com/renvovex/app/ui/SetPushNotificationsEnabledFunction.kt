package com.renvovex.app.ui

/**
 * "Z" in the descriptor is the primitive boolean that invoke takes.
 */
private class SetPushNotificationsEnabledFunction(
    private val receiver: Any,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        (receiver as AppViewModel).setPushNotificationsEnabled(enabled)
    }
}
