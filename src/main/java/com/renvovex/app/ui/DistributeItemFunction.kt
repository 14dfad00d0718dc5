package com.renvovex.app.ui

import com.renvovex.app.core.DistributionItemEntity
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1; forwards the chosen DistributionItemEntity to distributeItem without changes.
 */
private class DistributeItemFunction(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "distributeItem",
    "distributeItem(Lcom/renvovex/app/core/DistributionItemEntity;)V",
    0,
),    (DistributionItemEntity) -> Unit {
    override fun invoke(item: DistributionItemEntity) {
        (receiver as AppViewModel).distributeItem(item)
    }
}
