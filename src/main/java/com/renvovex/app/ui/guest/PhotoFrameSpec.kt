/*
 * Carries the text, language flag and theme for one frame, with optional custom hex colours
 * defaulting to null.
 */
package com.renvovex.app.ui.guest

data class PhotoFrameSpec(
    val institutionName: String,
    val eventTitle: String,
    val attendeeName: String,
    val batchLabel: String,
    val isBn: Boolean,
    val theme: PhotoFrameTheme = PhotoFrameTheme.TEAL_HERITAGE,
    val customPrimaryHex: String? = null,
    val customAccentHex: String? = null,
)
