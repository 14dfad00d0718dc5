/*
 * Bundles the registrations, payments and a separately given passes count from one sync.
 */
package com.renvovex.app.data

data class GuestPassesAndPaymentsSyncResult(
    val registrations: List<RegistrationSummaryDto>,
    val payments: List<PaymentTransactionSummaryDto>,
    val passesCount: Int
)
