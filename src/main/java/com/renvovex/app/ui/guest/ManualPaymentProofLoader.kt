/*
 * Reads a picked proof image as compressed bytes and stores the result in Compose state.
 */
package com.renvovex.app.ui.guest

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

internal suspend fun loadPickedProof(
    context: Context,
    uri: Uri,
    pickedProof: MutableState<PickedImageBytes?>,
) {
    val bytes = GuestFormatting.readPickedImageCompressed(context, uri)
    // Composables that read this state recompose once the value is set.
    pickedProof.value = bytes
}
