/*
 * Room table row for a geofence, keyed by its caller-given requestId rather than a generated key,
 * with its centre and transition codes.
 */
package io.vallelin.persistence.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "geofence")
data class GeoFenceEntity(
    @PrimaryKey val requestId: String,
    val lat: Double,
    val lng: Double,
    val transitions: List<Int>
)
