package com.renvovex.app.ui

import com.renvovex.app.core.DistributionItemEntity

/**
 * Arity 1; forwards the chosen DistributionItemEntity to distributeItem without changes.
 */
private class DistributeItemFunction(
    private val receiver: Any,
) : (DistributionItemEntity) -> Unit {
    override fun invoke(item: DistributionItemEntity) {
        (receiver as AppViewModel).distributeItem(item)
    }
}
