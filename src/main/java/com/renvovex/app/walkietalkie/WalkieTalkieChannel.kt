package com.renvovex.app.walkietalkie

/**
 * Wire ids are 1..4 (the codec accepts no others); packets on ALL are heard on every channel.
 */
enum class WalkieTalkieChannel(val id: Int, private val labelEn: String, private val labelBn: String) {
    CHANNEL_1(1, "Channel 1", "চ্যানেল ১"),
    CHANNEL_2(2, "Channel 2", "চ্যানেল ২"),
    CHANNEL_3(3, "Channel 3", "চ্যানেল ৩"),
    ALL(4, "All channels", "সব চ্যানেল");

    fun label(isBn: Boolean): String = if (isBn) labelBn else labelEn

    companion object {
        fun fromId(id: Int): WalkieTalkieChannel = entries.firstOrNull { it.id == id } ?: ALL
    }
}
