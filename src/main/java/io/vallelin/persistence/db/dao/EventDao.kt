/*
 * Queries and maintains the event_entity table, whose rows carry a tag, a time, a day_month_year
 * key and a duration_millis. Reads return the newest rows first and take a row limit, while the
 * count, duration and delete methods share the same tag, day and time filters; inserts replace
 * rows on key clashes.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.vallelin.persistence.db.entity.EventEntity

@Dao interface EventDao {

    @Query("SELECT COUNT(*) FROM event_entity")
    fun countEvents(): Int

    @Query("SELECT COUNT(id) FROM event_entity WHERE tag = :tag")
    fun countEventsForTag(tag: String): Int

    /**
     * Strictly less than, so an event at exactly time is not counted.
     */
    @Query("SELECT COUNT(*) FROM event_entity WHERE time < :time")
    fun countEventsOlderThan(time: Long): Int

    @Query("SELECT COUNT(id) FROM event_entity WHERE tag = :tag GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun countEventsForTagAndDay(tag: String, dayMonthYear: String): Int

    /**
     * Returns null when no row has that day, as the HAVING filter then leaves no group to sum.
     */
    @Query("SELECT sum(duration_millis) FROM event_entity GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun durationMillisForDay(dayMonthYear: String): Long?

    @Query("SELECT sum(duration_millis) FROM event_entity WHERE tag = :tag GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun durationMillisForTagAndDay(tag: String, dayMonthYear: String): Long?

    @Query("SELECT * FROM event_entity WHERE tag = :tag ORDER BY time DESC LIMIT 1")
    fun loadMostRecentEvent(tag: String): EventEntity?

    @Query("SELECT COUNT(*) FROM event_entity WHERE time > :floor and time < :ceiling and tag = :tag")
    fun countEventsBetweenTimesForTag(tag: String, floor: Long, ceiling: Long): Int

    @Query("SELECT * FROM event_entity ORDER BY time DESC LIMIT :limit")
    fun loadEvents(limit: Long): List<EventEntity>

    @Query("SELECT * FROM event_entity WHERE tag = :tag ORDER BY time DESC LIMIT :limit")
    fun loadEventsForTag(tag: String, limit: Long): List<EventEntity>

    /**
     * Has no ORDER BY, so which old rows fill the limit is left to SQLite.
     */
    @Query("SELECT * FROM event_entity WHERE time < :time LIMIT :limit")
    fun loadEventsOlderThan(time: Long, limit: Long): List<EventEntity>

    /**
     * Both bounds are exclusive: with floor 100 and ceiling 200, events at 100 and 200 are skipped
     * and one at 150 is kept.
     */
    @Query("SELECT * FROM event_entity WHERE time > :floor and time < :ceiling and tag = :tag ORDER BY time DESC LIMIT :limit")
    fun loadEventsBetweenTimes(tag: String, floor: Long, ceiling: Long, limit: Long): List<EventEntity>

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM event_entity WHERE time < :time")
    fun deleteEventsOlderThan(time: Long): Int

    /**
     * REPLACE removes any row holding the same primary key and writes this entity in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: EventEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<EventEntity>)

    @Delete
    fun delete(entity: EventEntity)

    @Delete
    fun deleteAll(entities: List<EventEntity>)

}
