/*
 * Holds one poll's summary as kotlinx.serialization decodes it from JSON. It pairs Bengali and
 * English text fields and nests the poll's options as PollOptionDto entries.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only publicId, pollType, titleBn, titleEn, status and createdAt have no defaults, so a payload
 * missing any of them fails to decode. Any other absent key takes its default: for example, a
 * missing is_anonymous gives true and a missing has_voted gives false. Timestamps stay as raw
 * strings and are not parsed here.
 */
@Serializable
data class PollSummaryDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("poll_type") val pollType: String,
    @SerialName("title_bn") val titleBn: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("description_bn") val descriptionBn: String? = null,
    @SerialName("description_en") val descriptionEn: String? = null,
    val status: String,
    @SerialName("is_anonymous") val isAnonymous: Boolean = true,
    @SerialName("show_results_before_close") val showResultsBeforeClose: Boolean = true,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("closed_at") val closedAt: String? = null,
    @SerialName("batch_ulid") val batchUlid: String? = null,
    @SerialName("batch_name_bn") val batchNameBn: String? = null,
    @SerialName("batch_name_en") val batchNameEn: String? = null,
    @SerialName("event_ulid") val eventUlid: String? = null,
    @SerialName("event_title_bn") val eventTitleBn: String? = null,
    @SerialName("event_title_en") val eventTitleEn: String? = null,
    @SerialName("total_votes") val totalVotes: Int = 0,
    @SerialName("has_voted") val hasVoted: Boolean = false,
    @SerialName("viewer_receipt_hash") val viewerReceiptHash: String? = null,
    @SerialName("results_visible") val resultsVisible: Boolean = false,
    val options: List<PollOptionDto> = emptyList(),
    @SerialName("created_at") val createdAt: String,
)
