package com.renvovex.app.data

import kotlinx.serialization.Serializable

/**
 * A paged answer: the page's items under "data" and the paging fields under "meta". A response
 * without meta decodes with meta null.
 */
@Serializable
data class PaginatedDataEnvelope<T>(
    val data: T,
    val meta: PaginationMetaDto? = null,
)
