/*
 * Names the three guest community sub-tabs: feed, connections and polls.
 */
package com.renvovex.app.ui.guest

enum class GuestCommunitySubTab { FEED, CONNECTIONS, POLLS }
