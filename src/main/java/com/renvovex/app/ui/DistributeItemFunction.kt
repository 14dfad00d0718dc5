/*
 * Exposes a bound AppViewModel's distributeItem as a function taking one DistributionItemEntity.
 * The arity of 1 in the reference matches that single parameter, and invoke passes the item
 * through unchanged.
 */
package com.renvovex.app.ui

import com.renvovex.app.core.DistributionItemEntity
import kotlin.jvm.internal.FunctionReferenceImpl

private class DistributeItemFunction(
    receiver: Any,
) : (DistributionItemEntity) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "distributeItem",
        "distributeItem(Lcom/renvovex/app/core/DistributionItemEntity;)V",
        0,
    )
    override fun invoke(item: DistributionItemEntity) {
        (reference.boundReceiver as AppViewModel).distributeItem(item)
    }
}
