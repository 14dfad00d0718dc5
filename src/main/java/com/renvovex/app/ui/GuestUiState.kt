/*
 * Bundles everything the guest-facing screens display into one immutable value: the selected
 * event, batches, payment methods and payments, the user's profile, a paged and filtered alumni
 * directory, gallery albums and photos, an open PDF preview and nested community state. Each kind
 * of loading or submitting has its own boolean flag, so several can be true at once.
 */
package com.renvovex.app.ui

import com.renvovex.app.data.AlumniDirectoryEntryDto
import com.renvovex.app.data.AlumniProfileSummaryDto
import com.renvovex.app.data.BatchSummaryDto
import com.renvovex.app.data.CachedPdfDocument
import com.renvovex.app.data.GalleryAlbumDto
import com.renvovex.app.data.GalleryPhotoDto
import com.renvovex.app.data.PaymentMethodSummaryDto
import com.renvovex.app.data.PaymentTransactionSummaryDto

/**
 * Every field has a default, so GuestUiState() is a complete starting state with empty lists,
 * directory paging at page 1 of 1 and push alerts enabled. All fields are val, so changing any
 * field means building a new instance, for example with the generated copy.
 */
data class GuestUiState(
    val selectedEventUlid: String = "",
    val batches: List<BatchSummaryDto> = emptyList(),
    val paymentMethods: List<PaymentMethodSummaryDto> = emptyList(),
    val payments: List<PaymentTransactionSummaryDto> = emptyList(),
    val myProfile: AlumniProfileSummaryDto? = null,
    val directoryEntries: List<AlumniDirectoryEntryDto> = emptyList(),
    val directoryPage: Int = 1,
    val directoryLastPage: Int = 1,
    val directoryQuery: String = "",
    val directoryBatchUlid: String? = null,
    val directoryCity: String = "",
    val directoryProfession: String = "",
    val directoryBloodGroup: String? = null,
    val galleryAlbums: List<GalleryAlbumDto> = emptyList(),
    val selectedAlbumUlid: String? = null,
    val galleryPhotos: List<GalleryPhotoDto> = emptyList(),
    val pushAlertsEnabled: Boolean = true,
    val isLoadingHome: Boolean = false,
    val isLoadingPasses: Boolean = false,
    val isLoadingDirectory: Boolean = false,
    val isLoadingProfile: Boolean = false,
    val isSavingProfile: Boolean = false,
    val isSubmittingRegistration: Boolean = false,
    val isSubmittingPayment: Boolean = false,
    val isLoadingGallery: Boolean = false,
    val isOpeningPdf: Boolean = false,
    val activePdfPreview: CachedPdfDocument? = null,
    val community: CommunityUiState = CommunityUiState(),
)
