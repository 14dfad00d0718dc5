package com.renvovex.app.ui

/**
 * Tabs of the guest side's screens.
 */
enum class GuestTab { HOME, COMMUNITY, PASSES, DIRECTORY, MEDIA }
