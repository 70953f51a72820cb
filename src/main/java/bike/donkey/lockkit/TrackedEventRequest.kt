/*
 * Gson request body that nests one tracked event under "tracked_event", carrying its name, a
 * timestamp string and optional location and accuracy fields.
 */
package bike.donkey.lockkit

import com.google.gson.annotations.SerializedName
import java.util.Date

data class TrackedEventRequest(
    @SerializedName("tracked_event")
    val trackedEvent: Instance
) {
    data class Instance(
        @SerializedName("event_name")
        val eventName: String,
        @SerializedName("happened_at")
        val happenedAt: String,
        @SerializedName("latitude")
        val latitude: Double?,
        @SerializedName("longitude")
        val longitude: Double?,
        @SerializedName("accuracy")
        val accuracy: Float?
    ) {
        /**
         * Stamps the event with the current time via toTimestampString. Latitude and longitude
         * come from coordinates, and both stay null when coordinates is null.
         */
        constructor(
            eventType: EventType,
            coordinates: Coordinates?,
            accuracy: Float?
        ) : this(
            eventType.value,
            Date().toTimestampString(),
            coordinates?.latitude,
            coordinates?.longitude,
            accuracy
        )
    }
}
