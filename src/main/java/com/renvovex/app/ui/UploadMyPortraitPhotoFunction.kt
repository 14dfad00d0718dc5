package com.renvovex.app.ui

/**
 * Arity 3 covers bytes, name and MIME type; "[B" in the descriptor is ByteArray.
 */
private class UploadMyPortraitPhotoFunction(
    private val receiver: Any,
) : (ByteArray, String, String) -> Unit {
    /**
     * Keep the order photo, name, mimeType to match the target's parameters.
     */
    override fun invoke(photo: ByteArray, name: String, mimeType: String) {
        (receiver as AppViewModel).uploadMyPortraitPhoto(photo, name, mimeType)
    }
}
