/*
 * Pairs a PDF's title and page count with its local file.
 */
package com.renvovex.app.data

import java.io.File

data class CachedPdfDocument(
    val title: String,
    val file: File,
    val pageCount: Int,
)
