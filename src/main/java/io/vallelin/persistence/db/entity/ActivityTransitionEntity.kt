/*
 * Room table row holding a list of activity transition events, stamped with created_at. The
 * default id of 0 makes Room generate the key on insert.
 */
package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.android.gms.location.ActivityTransitionEvent

@Entity(tableName = "activity_transition")
data class ActivityTransitionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "transition_events") val transitionEvents: List<ActivityTransitionEvent>
)
