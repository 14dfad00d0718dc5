package com.renvovex.app.ui

/**
 * Bound to selectGalleryAlbum; arity 1 for the album id, returning nothing.
 */
private class SelectGalleryAlbumFunction(
    private val receiver: Any,
) : (String) -> Unit {
    override fun invoke(albumId: String) {
        (receiver as AppViewModel).selectGalleryAlbum(albumId)
    }
}
