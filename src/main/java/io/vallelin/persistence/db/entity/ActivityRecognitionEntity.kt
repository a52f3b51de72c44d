/*
 * Room table row for one activity-recognition reading: its creation time, the most probable
 * DetectedActivity and the full list of probable ones. The default id of 0 lets Room generate the
 * key on insert.
 */
package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.android.gms.location.DetectedActivity

@Entity(tableName = "activity_recog")
data class ActivityRecognitionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "most_probable_activity") val mostProbableActivity: DetectedActivity,
    @ColumnInfo(name = "probable_activities") val probableActivities: List<DetectedActivity>
)
