/*
 * Room table row for one API call: its time, its endpoint, a day_month_year text key, and the byte
 * counts on metered and on unmetered networks.
 */
package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "apicall")
data class ApiCallEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val time: Long,
    val endpoint: String,
    @ColumnInfo(name = "day_month_year") val dayMonthYear: String,
    @ColumnInfo(name = "metered_bytes") val meteredBytes: Long,
    @ColumnInfo(name = "unmetered_bytes") val unmeteredBytes: Long
)
