/*
 * Decodes a vote-casting response holding a poll summary, the ballot receipt hash and a replayed
 * flag that is false when its key is absent.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastVoteResultDto(
    val poll: PollSummaryDto,
    @SerialName("ballot_receipt_hash")
    val ballotReceiptHash: String,
    val replayed: Boolean = false,
)
