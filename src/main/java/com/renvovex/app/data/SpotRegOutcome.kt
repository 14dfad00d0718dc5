/*
 * Models the two results of a spot registration: issued online, or queued offline under temporary
 * identifiers.
 */
package com.renvovex.app.data

sealed interface SpotRegOutcome {
  data class OnlineIssued(val result: SpotRegistrationResultDto, val firstQrPayload: String?) : SpotRegOutcome

  /**
   * Records whether cash was collected, with the fee kept as a string.
   */
  data class OfflineQueued(
    val operationUuid: String,
    val tempAttendeeUid: String,
    val tempRegistrationNumber: String,
    val fullName: String,
    val normalizedPhone: String,
    val cashCollected: Boolean,
    val feeAmount: String
  ) : SpotRegOutcome
}
