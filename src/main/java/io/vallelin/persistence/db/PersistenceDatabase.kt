/*
 * Declares the Room database holding the activity-recognition, activity-transition, API-call,
 * event, geofence, LocX and work-report tables, with one DAO accessor for each. Room generates the
 * subclass that implements the accessors. The listed type converters handle field types that
 * SQLite cannot store directly.
 */
package io.vallelin.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import io.vallelin.persistence.db.converters.DetectedActivityConverter
import io.vallelin.persistence.db.converters.IntTypeConverters
import io.vallelin.persistence.db.converters.TransitionEventConverter
import io.vallelin.persistence.db.dao.ActivityRecognitionDao
import io.vallelin.persistence.db.dao.ActivityTransitionDao
import io.vallelin.persistence.db.dao.ApiCallDao
import io.vallelin.persistence.db.dao.EventDao
import io.vallelin.persistence.db.dao.GeofenceDao
import io.vallelin.persistence.db.dao.LocXDao
import io.vallelin.persistence.db.dao.WorkReportDao
import io.vallelin.persistence.db.entity.ActivityRecognitionEntity
import io.vallelin.persistence.db.entity.ActivityTransitionEntity
import io.vallelin.persistence.db.entity.ApiCallEntity
import io.vallelin.persistence.db.entity.EventEntity
import io.vallelin.persistence.db.entity.GeoFenceEntity
import io.vallelin.persistence.db.entity.LocXEntity
import io.vallelin.persistence.db.entity.WorkReportEntity

/**
 * Changing any listed entity's schema needs a higher version and a migration, or Room refuses to
 * open the existing database file. exportSchema false means no schema JSON is written.
 */
@Database(
    entities = [ActivityRecognitionEntity::class, ActivityTransitionEntity::class, ApiCallEntity::class,
        EventEntity::class, GeoFenceEntity::class, LocXEntity::class, WorkReportEntity::class],
    version = 1, exportSchema = false
)
/**
 * Converters named here apply to every entity and DAO in this database.
 */
@TypeConverters(IntTypeConverters::class, DetectedActivityConverter::class, TransitionEventConverter::class)
abstract class PersistenceDatabase : RoomDatabase() {
    abstract fun activityRecognitionDao(): ActivityRecognitionDao
    abstract fun activityTransitionDao(): ActivityTransitionDao
    abstract fun apiCallDao(): ApiCallDao
    abstract fun eventDao(): EventDao
    abstract fun geofenceDao(): GeofenceDao
    abstract fun locXDao(): LocXDao
    abstract fun workReportDao(): WorkReportDao
}
