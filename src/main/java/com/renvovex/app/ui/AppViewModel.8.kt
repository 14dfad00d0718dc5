package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.EventAttendeeDto
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext
    private val database = RenvovexDatabase.getInstance(context)
    private val settingsStore = SettingsStore(context)
    private val guestRepo = GuestRepository(database, settingsStore)

    private val _uiState = MutableStateFlow(AppRootUiState())

    // ==========================================
    // PDF COMMANDS
    // ==========================================

    fun openReceiptPdf(paymentUlid: String, receiptNumber: String) {
        // The error text is taken before the coroutine starts, so a failure reports it in the
        // strings current when the download was asked for.
        val strings = currentStrings()
        viewModelScope.launch {
            // update applies the change atomically to the latest state, so other fields changed at
            // the same time are not overwritten.
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPdf = true)) }
            try {
                val doc = guestRepo.downloadAndCacheReceiptPdf(paymentUlid, receiptNumber)
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(pdfPreview = doc, isLoadingPdf = false))
                }
            } catch (e: Exception) {
                // The loading flag is cleared before the error is handled. Any earlier pdfPreview
                // is kept as it was.
                _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPdf = false)) }
                handleApiError(e, strings.receiptPdfLoadFailedMsg)
            }
        }
    }

    fun openEpassPdf(passUlid: String, passCode: String) {
        val strings = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPdf = true)) }
            try {
                val doc = guestRepo.downloadAndCacheEpassPdf(passUlid, passCode)
                _uiState.update {
                    it.copy(guestState = it.guestState.copy(pdfPreview = doc, isLoadingPdf = false))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPdf = false)) }
                handleApiError(e, strings.epassPdfLoadFailedMsg)
            }
        }
    }

    fun dismissPdfPreview() {
        // Only the preview is cleared. A download still in progress will set it again when it
        // finishes.
        _uiState.update { it.copy(guestState = it.guestState.copy(pdfPreview = null)) }
    }

    fun decodeCachedAttendees(attendeesJson: String): List<EventAttendeeDto> =
        guestRepo.decodeCachedAttendees(attendeesJson)

    // ==========================================
    // ATTENDEE & PROFILE LOADING
    // ==========================================

    fun loadMyAlumniProfile() {
        viewModelScope.launch {
            loadMyAlumniProfileInternal()
        }
    }

    private suspend fun loadMyAlumniProfileInternal() {
        val st = _uiState.value
        // Without a session, a blank token or a revoked device, this returns before the loading
        // flag is set, so no spinner is left on and no request is made.
        val sess = st.session ?: return
        if (sess.token.isBlank() || sess.isDeviceRevoked) return

        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingMyProfile = true)) }
        try {
            val profile = guestRepo.loadMyProfile()
            _uiState.update {
                it.copy(guestState = it.guestState.copy(
                    myProfile = profile,
                    isLoadingMyProfile = false
                ))
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingMyProfile = false)) }
            handleApiError(e, flag = false)
        }
    }
}
