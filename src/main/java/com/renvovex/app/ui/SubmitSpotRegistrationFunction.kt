package com.renvovex.app.ui

import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.RegistrationTierEntity

/**
 * Arity 8 counts every parameter; the two "Z" entries are paid and checkInNow, in that order.
 */
private class SubmitSpotRegistrationFunction(
    private val receiver: Any,
) : (String, String, BatchEntity?, RegistrationTierEntity?, String?, String, Boolean, Boolean) -> Unit {
    /**
     * batch, tier and email may be null; the descriptor carries no nullability, only their
     * classes.
     */
    override fun invoke(
        fullName: String,
        phone: String,
        batch: BatchEntity?,
        tier: RegistrationTierEntity?,
        email: String?,
        paymentMethod: String,
        paid: Boolean,
        checkInNow: Boolean,
    ) {
        (receiver as AppViewModel).submitSpotRegistration(fullName, phone, batch, tier, email, paymentMethod, paid, checkInNow)
    }
}
