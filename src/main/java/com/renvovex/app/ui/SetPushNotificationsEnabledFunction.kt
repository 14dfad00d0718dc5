/*
 * Wraps setPushNotificationsEnabled as a Boolean callback on a bound AppViewModel. The Z in the
 * reference's signature is the JVM descriptor for that Boolean parameter.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class SetPushNotificationsEnabledFunction(
    receiver: Any,
) : (Boolean) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "setPushNotificationsEnabled",
        "setPushNotificationsEnabled(Z)V",
        0,
    )
    override fun invoke(enabled: Boolean) {
        (reference.boundReceiver as AppViewModel).setPushNotificationsEnabled(enabled)
    }
}
