package com.renvovex.app.ui.guest

/**
 * The post or comment a moderation report is about.
 */
internal data class ReportTarget(
    val targetType: String,
    val targetUlid: String,
)
