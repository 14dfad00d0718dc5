/*
 * Forwards photo bytes, a name and a MIME type to uploadMyPortraitPhoto, in that order. The [B in
 * the signature is the JVM descriptor for the ByteArray parameter.
 */
package com.renvovex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class UploadMyPortraitPhotoFunction(
    receiver: Any,
) : (ByteArray, String, String) -> Unit {
    private val reference = FunctionReferenceImpl(
        3,
        receiver,
        AppViewModel::class.java,
        "uploadMyPortraitPhoto",
        "uploadMyPortraitPhoto([BLjava/lang/String;Ljava/lang/String;)V",
        0,
    )
    override fun invoke(photo: ByteArray, name: String, mimeType: String) {
        (reference.boundReceiver as AppViewModel).uploadMyPortraitPhoto(photo, name, mimeType)
    }
}
