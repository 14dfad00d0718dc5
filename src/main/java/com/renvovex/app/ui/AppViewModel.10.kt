package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var guestRepo: GuestRepository
    private val _uiState = MutableStateFlow(AppRootUiState())

    private suspend fun searchAlumniDirectoryInternal(page: Int) {
        // The filters are read once here, so the request uses the values current at call time even
        // if they change while it runs.
        val g = _uiState.value.guestState
        _uiState.update { it.copy(guestState = it.guestState.copy(isDirectoryLoading = true)) }
        try {
            val envelope = guestRepo.searchDirectory(
                query = g.directoryQuery,
                batchUlid = g.directoryBatchUlid,
                city = g.directoryCity,
                profession = g.directoryProfession,
                bloodGroup = g.directoryBloodGroup,
                page = page
            )
            // Later pages are appended to the current list, skipping entries already shown.
            val merged = if (page <= 1) envelope.data else (_uiState.value.guestState.directoryEntries + envelope.data).distinctBy { row -> row.publicId }
            // Meta is optional: without it both page fields fall back to the requested page, so
            // the list then looks like its last page.
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(
                        directoryEntries = merged,
                        currentPage = envelope.meta?.currentPage ?: page,
                        lastPage = envelope.meta?.lastPage ?: page,
                        isDirectoryLoading = false
                    )
                )
            }
        } catch (e: Exception) {
            // The loading flag is cleared before error handling, and the entries already shown are
            // kept.
            _uiState.update { it.copy(guestState = it.guestState.copy(isDirectoryLoading = false)) }
            handleApiError(e)
        }
    }

    fun loadGalleryAlbums(eventUlid: String? = null) {
        viewModelScope.launch {
            loadGalleryAlbumsInternal(eventUlid)
        }
    }

    private suspend fun loadGalleryAlbumsInternal(eventUlid: String? = null) {
        _uiState.update { it.copy(guestState = it.guestState.copy(isGalleryLoading = true)) }
        try {
            val albums = guestRepo.loadGalleryAlbums(eventUlid)
            val current = _uiState.value.guestState.selectedAlbumUlid
            // Keep the current album while it is still listed, otherwise fall back to the first one.
            val selected = if (current == null || albums.none { album -> album.publicId == current }) albums.firstOrNull()?.publicId else current

            // The gallery loading flag is cleared before the photos load, which tracks its own
            // progress.
            _uiState.update { state ->
                state.copy(
                    guestState = state.guestState.copy(
                        galleryAlbums = albums,
                        selectedAlbumUlid = selected,
                        isGalleryLoading = false
                    )
                )
            }

            // The photos are reloaded even when the selection has not changed. With no albums, the
            // photos are cleared so none from an earlier list stay on screen.
            if (selected != null) {
                selectGalleryAlbumInternal(selected)
            } else {
                _uiState.update { state ->
                    state.copy(
                        guestState = state.guestState.copy(
                            galleryPhotos = emptyList()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isGalleryLoading = false)) }
            handleApiError(e, retry = false)
        }
    }

    fun selectGalleryAlbum(albumUlid: String) {
        viewModelScope.launch {
            selectGalleryAlbumInternal(albumUlid)
        }
    }
}
