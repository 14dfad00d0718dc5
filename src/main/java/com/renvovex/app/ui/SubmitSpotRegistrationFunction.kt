/*
 * Packs submitSpotRegistration on a bound AppViewModel into one eight-parameter function. Invoke
 * forwards all eight values in their declared order and does no checking of its own.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.BatchEntity
import com.renvovex.app.core.RegistrationTierEntity
import kotlin.jvm.internal.FunctionReferenceImpl

private class SubmitSpotRegistrationFunction(
    receiver: Any,
) : (String, String, BatchEntity?, RegistrationTierEntity?, String?, String, Boolean, Boolean) -> Unit {
    /**
     * The arity of 8 matches the eight invoke parameters. In the signature, the two trailing Z
     * entries are the paid and checkInNow Booleans. The nullable batch, tier and email parameters
     * map to plain object types there.
     */
    private val reference = FunctionReferenceImpl(
        8,
        receiver,
        AppViewModel::class.java,
        "submitSpotRegistration",
        "submitSpotRegistration(Ljava/lang/String;Ljava/lang/String;Lcom/renvovex/app/core/BatchEntity;Lcom/renvovex/app/core/RegistrationTierEntity;Ljava/lang/String;Ljava/lang/String;ZZ)V",
        0,
    )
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
        (reference.boundReceiver as AppViewModel).submitSpotRegistration(fullName, phone, batch, tier, email, paymentMethod, paid, checkInNow)
    }
}
