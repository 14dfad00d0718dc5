/*
 * Lays out the inside of a receipt PDF download button as a PDF icon, an 8dp gap and bold text,
 * all in one hard-coded color. The RowScope receiver means it is called inside a Row, such as a
 * button's content slot.
 */
package com.renvovex.app.ui.guest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.renvovex.app.ui.AppStrings

@Composable
private fun RowScope.DownloadReceiptButtonContent(strings: AppStrings) {
    // The null content description makes accessibility services skip the icon, so the text is the
    // only label read out.
    Icon(
        Icons.Default.PictureAsPdf,
        null,
        modifier = Modifier.size(18.dp),
        tint = Color(0xFF0F766E),
    )
    Spacer(Modifier.size(8.dp))
    // In Bengali mode a fixed literal is shown, and strings.downloadReceiptPdf is used only
    // otherwise.
    Text(
        if (strings.isBn) {
            "বাংলা রসিদ PDF ডাউনলোড করুন"
        } else {
            strings.downloadReceiptPdf
        },
        color = Color(0xFF0F766E),
        fontWeight = FontWeight.Bold,
    )
}
