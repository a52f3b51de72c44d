/*
 * Declares the Room queries for the activity_transition table: counting, clearing, lookup by id,
 * newest-first reads by created_at, inserts and deletes. Room generates the implementation from
 * these annotations.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import io.vallelin.persistence.db.entity.ActivityTransitionEntity

@Dao interface ActivityTransitionDao {

    @Query("SELECT count(id) from activity_transition")
    fun countAll() : Long

    @Query("DELETE FROM activity_transition")
    fun clearTable()

    @Query("SELECT * FROM activity_transition WHERE id = :id")
    fun getActivityTransitionEntity(id: Long): ActivityTransitionEntity?

    @Query("SELECT * FROM activity_transition ORDER BY created_at DESC LIMIT :limit")
    fun getMostRecent(limit: Int): List<ActivityTransitionEntity>?

    @Insert
    fun insert(entity: ActivityTransitionEntity)

    @Insert
    fun insertAll(entities: List<ActivityTransitionEntity>)

    @Delete
    fun delete(entity: ActivityTransitionEntity)

    @Delete
    fun deleteAll(entities: List<ActivityTransitionEntity>)


}
