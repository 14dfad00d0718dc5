package com.renvovex.app.ui.guest

/**
 * Private, so usable only within this file.
 */
private data class ReportTarget(
    val targetType: String,
    val targetUlid: String,
)
