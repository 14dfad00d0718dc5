package com.renvovex.app.ui

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GalleryMediaLoader
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo = GuestRepository
    private val galleryMediaLoader = GalleryMediaLoader(application)
    private val _uiState = MutableStateFlow(AppRootUiState())
    private suspend fun selectGalleryAlbumInternal(albumUlid: String) {
        _uiState.update { it.copy(guestState = it.guestState.copy(selectedGalleryAlbumUlid = albumUlid, isGalleryLoading = true)) }
        try {
            val photos = guestRepo.loadGalleryPhotos(albumUlid = albumUlid)
            _uiState.update { it.copy(guestState = it.guestState.copy(galleryPhotos = photos, isGalleryLoading = false)) }
        } catch (e: Exception) {
            // On failure only the loading flag clears, so earlier gallery photos stay shown.
            _uiState.update { it.copy(guestState = it.guestState.copy(isGalleryLoading = false)) }
            handleApiError(e)
        }
    }

    suspend fun loadGalleryPhotoBitmap(photoUlid: String?, maxDimensionPx: Int = 960): Bitmap? {
        val session = _uiState.value.session
        // Without a session, fall back to the host typed on the login screen; a blank host returns
        // null without calling the loader.
        val iconTenant = session?.tenantHost ?: _uiState.value.loginState.tenantHost
        if (iconTenant.isBlank()) return null
        return try {
            galleryMediaLoader.loadPhotoBitmap(
                tenantHost = iconTenant,
                photoUlid = photoUlid,
                bearerToken = session?.token?.takeIf { it.isNotBlank() && !session.isDeviceRevoked },
                maxDimensionPx = maxDimensionPx
            )
        } catch (e: Exception) {
            // Errors are handled without a banner and yield null.
            handleApiError(e, showErrorBanner = false)
            null
        }
    }

    fun postStatusBanner(message: String) {
        _uiState.update { it.copy(statusBanner = message) }
    }

    private fun updateCommunity(transform: (CommunityUiState) -> CommunityUiState) {
        _uiState.update { it.copy(guestState = it.guestState.copy(community = transform(it.guestState.community))) }
    }

    fun refreshCommunityAll() {
        viewModelScope.launch { refreshCommunityAllInternal() }
    }

    private suspend fun refreshCommunityAllInternal() {
        val cs = _uiState.value.session ?: return
        if (cs.token.isBlank() || cs.isDeviceRevoked) return
        // Loads run one after another; a true result stops the rest.
        var stop = loadCommunityFeedInternal(page = 1, showErrorBanner = false)
        if (stop) return
        // Re-check after each step, because the feed load may have marked the device revoked; the
        // remaining requests are then skipped.
        if (_uiState.value.session?.isDeviceRevoked == true) return
        stop = loadConnectionsInternal(_uiState.value.guestState.community.connectionFilter, showErrorBanner = false)
        if (stop) return
        if (_uiState.value.session?.isDeviceRevoked == true) return
        loadPollsInternal(_uiState.value.guestState.community.pollStatusFilter, showErrorBanner = false)
    }

    fun loadCommunityFeed(page: Int = 1) {
        viewModelScope.launch { loadCommunityFeedInternal(page = page, showErrorBanner = true) }
    }

    fun selectCommunityPostFilter(postType: String?) {
        _uiState.update {
            it.copy(guestState = it.guestState.copy(community = it.guestState.community.copy(selectedPostType = postType)))
        }
        loadCommunityFeed(page = 1)
    }

}
