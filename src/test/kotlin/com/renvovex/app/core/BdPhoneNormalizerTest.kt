/*
 * Checks that BdPhoneNormalizer turns local, country-code, Bengali-digit and punctuated forms of
 * one mobile number into a single +880 form, returns null for malformed, empty or null input, and
 * maps numeric search terms to a +880 prefix while only trimming names.
 */
package com.renvovex.app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BdPhoneNormalizerTest {
    @Test
    fun normalizesBangladeshMobileFormats() {
        listOf("01712345678", "+8801712345678", "8801712345678", "০১৭১২-৩৪৫৬৭৮", "(017) 1234.5678").forEach {
            assertEquals(it, "+8801712345678", BdPhoneNormalizer.tryNormalize(it))
        }
        listOf("01212345678", "0171234567", "+88017123456789", "", null).forEach { assertNull(BdPhoneNormalizer.tryNormalize(it)) }
        assertEquals("+8801712", BdPhoneNormalizer.normalizeSearchTerm("০১৭১২"))
        assertEquals("+8801712", BdPhoneNormalizer.normalizeSearchTerm("8801712"))
        assertEquals("Rahim", BdPhoneNormalizer.normalizeSearchTerm("  Rahim "))
    }
}
