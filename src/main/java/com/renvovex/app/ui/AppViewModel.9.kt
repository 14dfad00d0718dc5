package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.UpsertAlumniRequestDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val guestRepo: GuestRepository
    private val _uiState: MutableStateFlow<AppRootUiState>

    fun saveMyAlumniProfile(request: UpsertAlumniRequestDto, onSuccess: () -> Unit) {
        // Strings are read before launching, so the messages use the language active when the call
        // was made.
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(directoryLoading = true)) }
            try {
                val profile = guestRepo.saveMyProfile(request)
                _uiState.update { 
                    it.copy(
                        guestState = it.guestState.copy(
                            directoryLoading = false,
                            currentMyProfile = profile
                        ),
                        toastMessage = strings.profileSavedMsg
                    )
                }
                // Reloads the directory from page 1 so the saved profile shows up; it is awaited,
                // so onSuccess runs only after the reload ends without throwing.
                searchAlumniDirectoryInternal(1)
                // Not reached when saving or reloading throws.
                onSuccess()
            } catch (error: Exception) {
                // Clears the shared loading flag on failure too, so the spinner never stays on.
                _uiState.update { it.copy(guestState = it.guestState.copy(directoryLoading = false)) }
                handleApiError(error, strings.profileUpdateFailedMsg)
            }
        }
    }

    fun uploadMyPortraitPhoto(bytes: ByteArray, fileName: String, mimeType: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(directoryLoading = true)) }
            try {
                val profile = guestRepo.uploadMyPhoto(bytes, fileName, mimeType)
                _uiState.update { 
                    it.copy(
                        guestState = it.guestState.copy(
                            directoryLoading = false,
                            currentMyProfile = profile
                        ),
                        toastMessage = strings.portraitUpdatedMsg
                    )
                }
            } catch (error: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(directoryLoading = false)) }
                handleApiError(error, strings.photoUploadFailedMsg)
            }
        }
    }

    /**
     * Defaults read the current state at call time, so any filter left out keeps its present value
     * and a caller can change one field alone.
     */
    fun updateDirectoryFilters(
        query: String = _uiState.value.guestState.directoryQuery,
        batchUlid: String? = _uiState.value.guestState.directoryBatchUlid,
        city: String = _uiState.value.guestState.directoryCity,
        profession: String = _uiState.value.guestState.directoryProfession,
        bloodGroup: String? = _uiState.value.guestState.directoryBloodGroup
    ) {
        _uiState.update {
            it.copy(
                guestState = it.guestState.copy(
                    directoryQuery = query,
                    directoryBatchUlid = batchUlid,
                    directoryCity = city,
                    directoryProfession = profession,
                    directoryBloodGroup = bloodGroup
                )
            )
        }
        // Any filter change starts again from page 1.
        searchAlumniDirectory(page = 1)
    }

    fun searchAlumniDirectory(page: Int = 1) {
        viewModelScope.launch {
            searchAlumniDirectoryInternal(page)
        }
    }
}
