package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * "Z" in the descriptor is the primitive boolean that invoke takes.
 */
private class SetPushNotificationsEnabledFunction(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "setPushNotificationsEnabled",
    "setPushNotificationsEnabled(Z)V",
    0,
),    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        (receiver as AppViewModel).setPushNotificationsEnabled(enabled)
    }
}
