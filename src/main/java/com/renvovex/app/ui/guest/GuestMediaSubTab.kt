/*
 * Names the two guest media sub-tabs: photo frame and gallery.
 */
package com.renvovex.app.ui.guest

enum class GuestMediaSubTab { PHOTO_FRAME, GALLERY }
