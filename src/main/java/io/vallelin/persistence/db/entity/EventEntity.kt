/*
 * Room table row for a tagged event with its time, day_month_year text and duration in
 * milliseconds. A null id lets Room generate the key.
 */
package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event_entity")
data class EventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val tag: String,
    val time: Long,
    @ColumnInfo(name = "day_month_year") val dayMonthYear: String,
    @ColumnInfo(name = "duration_millis") val durationMillis: Long
)
