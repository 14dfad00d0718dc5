package com.renvovex.app.ui

/**
 * Bound reference to AppViewModel.dismissPdfPreview; arity 0 matches the no-argument invoke.
 */
private class DismissPdfPreviewFunction(
    private val receiver: Any,
) : () -> Unit {
    /**
     * Throws ClassCastException if the bound receiver is not an AppViewModel.
     */
    override fun invoke() {
        (receiver as AppViewModel).dismissPdfPreview()
    }
}
