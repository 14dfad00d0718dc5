/*
 * Exposes loadGalleryPhotoBitmap as a suspending function of an album id and an index. It resolves
 * to whatever Bitmap, or null, the view model returns.
 */
package com.renvovex.app.ui

import android.graphics.Bitmap
import kotlin.jvm.internal.FunctionReferenceImpl

private class LoadGalleryPhotoBitmapFunction(
    receiver: Any,
) : suspend (String, Int) -> Bitmap? {
    /**
     * The arity is 3 although invoke takes two arguments. On the JVM a suspend function also
     * receives a Continuation, which is why the signature ends with Continuation and returns
     * Object.
     */
    private val reference = FunctionReferenceImpl(
        3,
        receiver,
        AppViewModel::class.java,
        "loadGalleryPhotoBitmap",
        "loadGalleryPhotoBitmap(Ljava/lang/String;ILkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0,
    )
    suspend override fun invoke(albumId: String, index: Int): Bitmap? = (reference.boundReceiver as AppViewModel).loadGalleryPhotoBitmap(albumId, index)
}
