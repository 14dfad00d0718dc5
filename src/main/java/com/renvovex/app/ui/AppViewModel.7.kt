package com.renvovex.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvovex.app.data.GuestRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ── ViewModel ─────────────────────────────────────────────────────────────────

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(
        AppRootUiState(strings = AppStrings.forLanguage(AppLanguage.EN))
    )


    private val guestRepo = GuestRepository(application, AppPrefs(application))

    /**
     * Returns without touching isLoadingPasses when there is no session, the token is blank or the
     * device is revoked, so the flag is only raised once a refresh really starts.
     */
    private suspend fun refreshGuestPassesAndPaymentsInternal() {
        val session = _uiState.value.session ?: return
        if (session.token.isBlank() || session.isDeviceRevoked()) return
        _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = true)) }
        try {
            // A failed payment-method load keeps the current list unless the error ends the refresh.
            val methods = try {
                guestRepo.loadPaymentMethods()
            } catch (e: Exception) {
                if (handleApiError(e, showMessage = false)) {
                    // This early return skips the outer catch, so the loading flag has to be
                    // cleared here.
                    _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = false)) }
                    return
                }
                null
            }
            // associateBy keeps the last event when two share a publicId.
            val eventMap = _uiState.value.availableEvents.associateBy { it.publicId }
            val data = guestRepo.refreshRegistrationsPassesAndPayments(eventMap)
            _uiState.update {
                it.copy(
                    guestState = it.guestState.copy(
                        paymentMethods = methods ?: it.guestState.paymentMethods,
                        payments = data.payments,
                        isLoadingPasses = false,
                    )
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(guestState = it.guestState.copy(isLoadingPasses = false)) }
            handleApiError(e, showMessage = false)
        }
    }

    fun submitManualPayment(
        registrationUlid: String,
        paymentMethodUlid: String,
        amount: Double,
        transactionReference: String?,
        rawPayerPhone: String?,
        notes: String?,
        proofBytes: ByteArray?,
        proofFileName: String?,
        proofMimeType: String?,
        onSuccess: () -> Unit,
    ) {
        // Strings are read before launching, so both messages use the language active at submit
        // time.
        val s = currentStrings()
        viewModelScope.launch {
            _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = true), transientMessage = null) }
            try {
                guestRepo.submitManualPayment(
                    registrationUlid,
                    paymentMethodUlid,
                    amount,
                    transactionReference,
                    rawPayerPhone,
                    notes,
                    proofBytes,
                    proofFileName,
                    proofMimeType,
                )
                _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = false), transientMessage = s.paymentSubmittedMsg) }
                // The refresh catches its own errors, so a failed refresh still reaches onSuccess
                // and never shows paymentFailedMsg.
                refreshGuestPassesAndPaymentsInternal()
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { it.copy(guestState = it.guestState.copy(isSubmittingPayment = false)) }
                handleApiError(e, s.paymentFailedMsg)
            }
        }
    }

}
