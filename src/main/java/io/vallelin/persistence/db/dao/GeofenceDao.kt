/*
 * Reads and writes geofence rows looked up by request id, with updateTransitions running a lookup
 * and an update inside one Room transaction so no other write falls between them. Inserts and
 * updates use REPLACE, so key clashes overwrite the stored row.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import io.vallelin.persistence.db.entity.GeoFenceEntity

@Dao interface GeofenceDao {

    // Appends the new transitions to the stored geofence, if one exists for the request id
    @Transaction fun updateTransitions(requestId: String, newTransitions: List<Int>) {
        // An unknown request id returns here without writing anything.
        val geoFenceEntity = loadGeofenceForRequestId(requestId) ?: return
            // copy changes only transitions, so the update targets the same primary key; values
            // are appended with duplicates kept, e.g. [1, 2] plus [2, 4] becomes [1, 2, 2, 4].
            val updatedGeoFenceEntity = geoFenceEntity.copy(
                    transitions = geoFenceEntity.transitions.toMutableList() + newTransitions)
            update(updatedGeoFenceEntity)
    }

    @Query("SELECT * FROM geofence LIMIT :limit")
    fun loadGeofences(limit: Int): List<GeoFenceEntity>

    @Query("SELECT * FROM geofence")
    fun loadAllGeofences(): List<GeoFenceEntity>

    @Query("SELECT * FROM geofence WHERE requestId = :requestId")
    fun loadGeofenceForRequestId(requestId: String): GeoFenceEntity?

    @Query("SELECT * FROM geofence WHERE lat = :lat AND lng = :lng")
    fun loadGeofencesAtLocation(lat: Double, lng: Double): List<GeoFenceEntity>

    /**
     * Update matches the stored row by primary key; an entity with no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(geoFenceEntity: GeoFenceEntity?)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAll(geoFenceEntities: List<GeoFenceEntity>?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(geoFenceEntity: GeoFenceEntity?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(geoFenceEntities: List<GeoFenceEntity>?)

    @Delete
    fun delete(geoFenceEntity: GeoFenceEntity?)

    @Delete
    fun deleteAll(geoFenceEntities: List<GeoFenceEntity>?)

    @Query("DELETE FROM geofence")
    fun deleteAllRowsInTable()

    @Query("SELECT COUNT(*) FROM geofence")
    fun countAllGeofences(): Int
}
