/*
 * Two modes the app runs in: guest or volunteer.
 */
package com.renvovex.app.ui

enum class AppMode { GUEST, VOLUNTEER }
