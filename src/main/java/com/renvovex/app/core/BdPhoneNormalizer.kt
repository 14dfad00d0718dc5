package com.renvovex.app.core

/**
 * Bangladesh mobile phone normalization.
 *
 * Phone numbers are normalized to canonical `+8801XXXXXXXXX` (14 chars) form.
 * Search input accepts multiple formats; Bengali (Bangla) digit glyphs are converted to ASCII
 * BEFORE normalization so `৯৮৭৬৫` and `98765` resolve identically.
 *
 * Accepted BD mobile prefixes: 13, 14, 15, 16, 17, 18, 19.
 */
object BdPhoneNormalizer {

    private val BENGALI_TO_ASCII = mapOf(
        '০' to '0', '১' to '1', '২' to '2', '৩' to '3', '৪' to '4',
        '৫' to '5', '৬' to '6', '৭' to '7', '৮' to '8', '৯' to '9',
    )

    /**
     * Removes whitespace, Unicode separators, hyphens, dots and parentheses anywhere in the
     * string. It keeps '+', so the +880 form can still match.
     */
    private val STRIP_REGEX = Regex("[\\s\\p{Z}\\-\\.\\(\\)]+")
    private val PLUS_880_REGEX = Regex("^\\+880(1[3-9]\\d{8})$")
    private val BARE_880_REGEX = Regex("^880(1[3-9]\\d{8})$")
    private val LOCAL_ZERO_REGEX = Regex("^0(1[3-9]\\d{8})$")

    /** Convert Bengali (Bangla) digits U+09E6–U+09EF to ASCII digits. Non-digit chars unchanged. */
    fun toAsciiDigits(input: String): String {
        if (input.isEmpty()) return input
        val out = StringBuilder(input.length)
        for (ch in input) {
            // Characters outside the map, including digits of other scripts, are copied unchanged.
            out.append(BENGALI_TO_ASCII[ch] ?: ch)
        }
        return out.toString()
    }

    /**
     * @return canonical `+8801XXXXXXXXX` or null if [phone] is not a recognized BD mobile number.
     */
    fun tryNormalize(phone: String?): String? {
        if (phone == null) return null
        val ascii = toAsciiDigits(phone.trim())
        // Digits are converted before stripping, so "০১৭১২-৩৪৫৬৭৮" cleans to "01712345678".
        val cleaned = ascii.replace(STRIP_REGEX, "")
        if (cleaned.isEmpty()) return null

        // "+8801712345678", "8801712345678" and "01712345678" all yield "+8801712345678". Operator
        // digits 0–2, or any other length than 13 digits after the plus, give null.
        PLUS_880_REGEX.matchEntire(cleaned)?.let { return "+880${it.groupValues[1]}" }
        BARE_880_REGEX.matchEntire(cleaned)?.let { return "+880${it.groupValues[1]}" }
        LOCAL_ZERO_REGEX.matchEntire(cleaned)?.let { return "+880${it.groupValues[1]}" }
        return null
    }

    /** @throws IllegalArgumentException if [phone] is not a recognized BD mobile number. */
    fun normalize(phone: String?): String =
        tryNormalize(phone) ?: throw IllegalArgumentException("Invalid Bangladesh mobile phone number.")

    fun isValid(phone: String?): Boolean = tryNormalize(phone) != null

    /**
     * Normalize user search input for offline DB matching.
     * Bengali digits are converted first; then BD phone formats are normalized.
     * Inputs of only digits and '+' come back without separators; other inputs pass through trimmed.
     */
    fun normalizeSearchTerm(query: String): String {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return ""
        tryNormalize(trimmed)?.let { return it }
        // Convert Bengali digits, strip common separators, then try again via a
        // looser heuristic: if the remaining string looks like digits, prefix +88.
        val ascii = toAsciiDigits(trimmed)
        val cleaned = ascii.replace(STRIP_REGEX, "")
        // A partial local number still gets +88, e.g. "01712" becomes "+8801712", the start of the
        // canonical form.
        if (cleaned.startsWith("01") && cleaned.all { it.isDigit() }) {
            return "+88$cleaned"
        }
        // For example, "8801712" becomes "+8801712".
        if (cleaned.startsWith("8801") && cleaned.all { it.isDigit() }) {
            return "+$cleaned"
        }
        // Not an obvious phone; return trimmed (user may be typing a name).
        return if (cleaned.all { it.isDigit() || it == '+' } && cleaned.isNotEmpty()) cleaned else trimmed
    }
}
