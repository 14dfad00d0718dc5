package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to selectGalleryAlbum; arity 1 for the album id, returning nothing.
 */
private class SelectGalleryAlbumFunction(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    AppViewModel::class.java,
    "selectGalleryAlbum",
    "selectGalleryAlbum(Ljava/lang/String;)V",
    0,
),    (String) -> Unit {
    override fun invoke(albumId: String) {
        (receiver as AppViewModel).selectGalleryAlbum(albumId)
    }
}
