/*
 * Room table row for one location fix: when it was taken, its latitude and longitude, its source,
 * a day_month_year text key and whether all tech signals were sent.
 */
package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locx")
data class LocXEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "loc_at") val locAt: Long,
    val lat: Double,
    val lng: Double,
    @ColumnInfo(name = "all_tech_signals_sent") val allTechSignalsSent: Boolean,
    val source: String,
    @ColumnInfo(name = "day_month_year") val dayMonthYear: String
)
