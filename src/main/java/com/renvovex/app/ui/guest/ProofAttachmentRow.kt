/*
 * Renders one row with a circular teal attachment icon beside two lines of text: a title that
 * shows either an attach prompt or the attached file's name, and a muted hint. The row only reads
 * pickedProof and never assigns it, so whatever picks the image must set that state, and Compose
 * then recomposes the title with the new value.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.rvColors

/**
 * Row that surfaces the "upload proof image" affordance, showing the
 * attached file name once a receipt image has been picked.
 */
@Composable
fun ProofAttachmentRow(
    strings: AppStrings,
    pickedProof: MutableState<PickedImageBytes?>,
) {
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The circle is 40dp. clip comes before background so the teal fill is cropped to the
        // circle.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(rvColors().tealContainer),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription makes screen readers skip the icon, leaving the title text
            // to carry the meaning.
            Icon(Icons.Default.AttachFile, contentDescription = null, tint = rvColors().tealDark)
        }
        // weight(1f) gives the text column the width left after the 40dp icon and the 12dp gap.
        Column(modifier = Modifier.weight(1f)) {
            // If the picked image's fileName is receipt.jpg, this shows proofAttachedLabel, a
            // colon, then receipt.jpg. When the value is null it shows attachProofButton.
            Text(
                text = if (pickedProof.value != null)
                    "${strings.proofAttachedLabel}: ${pickedProof.value!!.fileName}"
                else strings.attachProofButton,
                style = MaterialTheme.typography.labelLarge,
                color = rvColors().navyDeep,
            )
            // This hint comes from isBn rather than from AppStrings.
            Text(
                text = if (strings.isBn) "ট্যাপ করে গ্যালারি থেকে ছবি নির্বাচন করুন"
                       else "Tap to pick receipt image from gallery",
                style = MaterialTheme.typography.labelSmall,
                color = rvColors().textMuted,
            )
        }
    }
}
