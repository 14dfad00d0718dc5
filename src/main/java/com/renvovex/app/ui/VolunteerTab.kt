/*
 * Defines six fixed volunteer tab values; their declaration order sets ordinal and entries order.
 */
package com.renvovex.app.ui

enum class VolunteerTab { SCANNER, SEARCH, DISTRIBUTE, SPOT_REG, WALKIE, SYNC }
