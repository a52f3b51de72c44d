/*
 * Declares the Room queries for the activity_recog table: counting, lookup by id, newest-first
 * reads by created_at, inserts, deletes and clearing. Room generates the implementation from these
 * annotations.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import io.vallelin.persistence.db.entity.ActivityRecognitionEntity

@Dao interface ActivityRecognitionDao {

    @Query("SELECT count(id) from activity_recog")
    fun countAll(): Long

    @Query("SELECT * FROM activity_recog WHERE id = :id")
    fun getActivityRecognitionEntity(id: Long): ActivityRecognitionEntity?

    @Query("SELECT * FROM activity_recog ORDER BY created_at DESC LIMIT :limit")
    fun getMostRecent(limit: Int): List<ActivityRecognitionEntity>?

    @Insert
    fun insert(entity: ActivityRecognitionEntity)

    /**
     * Like insert, uses Room's default abort strategy, so an entity whose primary key is already
     * stored makes the call fail.
     */
    @Insert
    fun insertAll(entities: List<ActivityRecognitionEntity>)

    @Delete
    fun delete(entity: ActivityRecognitionEntity)

    @Delete
    fun deleteAll(entities: List<ActivityRecognitionEntity>)

    @Query("DELETE FROM activity_recog")
    fun clearTable()
}
