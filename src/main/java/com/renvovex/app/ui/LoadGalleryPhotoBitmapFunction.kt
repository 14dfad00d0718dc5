package com.renvovex.app.ui

import android.graphics.Bitmap

/**
 * Arity 3 counts the Continuation parameter, so the suspend function has two visible parameters.
 */
private class LoadGalleryPhotoBitmapFunction(
    private val receiver: Any,
) : suspend (String, Int) -> Bitmap? {
    /**
     * A null bitmap is returned as is; callers must be in a coroutine.
     */
    suspend override fun invoke(albumId: String, index: Int): Bitmap? = (receiver as AppViewModel).loadGalleryPhotoBitmap(albumId, index)
}
