/*
 * Turns a bound receiver into a String callback that calls selectGalleryAlbum with the album id.
 * Invoke throws ClassCastException unless the receiver is an AppViewModel.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectGalleryAlbumFunction(
    receiver: Any,
) : (String) -> Unit {
    private val reference = FunctionReferenceImpl(
        1,
        receiver,
        AppViewModel::class.java,
        "selectGalleryAlbum",
        "selectGalleryAlbum(Ljava/lang/String;)V",
        0,
    )
    override fun invoke(albumId: String) {
        (reference.boundReceiver as AppViewModel).selectGalleryAlbum(albumId)
    }
}
