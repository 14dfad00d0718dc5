package com.renvovex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A connection between the signed-in user and another alumnus, seen from the viewer's side:
 * status is "pending" or "accepted" (or "declined"), direction "outgoing" or "incoming", and
 * counterpart the other person.
 */
@Serializable
data class AlumniConnectionDto(
    @SerialName("public_id") val publicId: String,
    val status: String,
    val direction: String,
    val counterpart: ConnectionCounterpartDto,
) {
    /** True for a request the other alumnus sent to the viewer. */
    val inbound: Boolean get() = direction == "incoming"
}
