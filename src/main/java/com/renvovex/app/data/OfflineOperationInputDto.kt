/*
 * Describes one offline operation as a serializable record, mapping each property to a snake_case
 * JSON key and carrying an optional free-form JSON object as payload.
 */
package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * When decoding, keys with null defaults may be absent, but a missing required key such as
 * device_id makes deserialization fail.
 */
@Serializable
data class OfflineOperationInputDto(
  @SerialName("operation_uuid") val operationUuid: String,
  @SerialName("event_ulid") val eventUlid: String,
  @SerialName("attendee_uid") val attendeeUid: String? = null,
  @SerialName("operation_type") val operationType: String,
  @SerialName("distribution_item_code") val distributionItemCode: String? = null,
  @SerialName("counter_code") val counterCode: String? = null,
  @SerialName("device_id") val deviceId: String,
  @SerialName("local_sequence") val localSequence: Long,
  @SerialName("local_timestamp") val localTimestamp: String,
  val payload: JsonObject? = null,
)
