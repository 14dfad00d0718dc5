/*
 * Holds one batch choice and builds its label in Bangla or English, falling back to the other name
 * when blank.
 */
package com.renvovex.app.ui.components

data class BatchOption(
    val publicId: String,
    val batchCode: String?,
    val nameBn: String,
    val nameEn: String,
    val passingYear: Int,
) {
    fun displayLabel(isBn: Boolean): String {
        val base = if (isBn) nameBn.ifBlank { nameEn } else nameEn.ifBlank { nameBn }
        val suffix = batchCode?.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty()
        return "$base ($passingYear)$suffix"
    }
}
