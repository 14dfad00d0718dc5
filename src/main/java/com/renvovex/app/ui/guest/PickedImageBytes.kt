/*
 * Holds a picked image's raw bytes with its file name and MIME type.
 */
package com.renvovex.app.ui.guest

data class PickedImageBytes(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String,
)
