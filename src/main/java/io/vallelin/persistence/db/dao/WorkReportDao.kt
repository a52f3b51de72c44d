/*
 * Queries and maintains the work_report table, whose rows carry a tag, a time, a day_month_year
 * key and a duration_millis. Reads return the newest reports first under a row limit, while counts
 * and duration sums filter by tag, day or time window; inserts replace rows whose primary key
 * already exists.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.vallelin.persistence.db.entity.WorkReportEntity

@Dao interface WorkReportDao {

    @Query("SELECT COUNT(*) FROM work_report")
    fun countWorkReports(): Int

    @Query("SELECT COUNT(id) FROM work_report WHERE tag = :tag")
    fun countWorkReportsForTag(tag: String): Int

    /**
     * Counts reports whose time is strictly greater than the argument.
     */
    @Query("SELECT COUNT(*) FROM work_report WHERE time > :time")
    fun countWorkReportsOlderThan(time: Long): Int

    /**
     * Filters by tag before grouping by day, then keeps only the requested day's group.
     */
    @Query("SELECT COUNT(id) FROM work_report WHERE tag = :tag GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun countWorkReportsForTagAndDay(tag: String, dayMonthYear: String): Int

    @Query("SELECT sum(duration_millis) FROM work_report GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun durationMillisForDay(dayMonthYear: String): Long?

    @Query("SELECT sum(duration_millis) FROM work_report WHERE tag = :tag GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun durationMillisForTagAndDay(tag: String, dayMonthYear: String): Long?

    @Query("SELECT * FROM work_report WHERE tag = :tag ORDER BY time DESC LIMIT 1")
    fun loadMostRecentWorkReport(tag: String): WorkReportEntity?

    @Query("SELECT COUNT(*) FROM work_report WHERE time > :floor and time < :ceiling and tag = :tag")
    fun countWorkReportsBetweenTimesForTag(tag: String, floor: Long, ceiling: Long): Int

    @Query("SELECT * FROM work_report ORDER BY time DESC LIMIT :limit")
    fun loadWorkReports(limit: Long): List<WorkReportEntity>

    @Query("SELECT * FROM work_report WHERE tag = :tag ORDER BY time DESC LIMIT :limit")
    fun loadWorkReportsForTag(tag: String, limit: Long): List<WorkReportEntity>

    /**
     * Selects reports with time strictly greater than the argument, with no ORDER BY, so which
     * rows fill the limit is left to SQLite.
     */
    @Query("SELECT * FROM work_report WHERE time > :time LIMIT :limit")
    fun loadWorkReportsOlderThan(time: Long, limit: Long): List<WorkReportEntity>

    /**
     * Both bounds are exclusive: floor 100 and ceiling 200 keep a report at 150 but not those at
     * 100 or 200.
     */
    @Query("SELECT * FROM work_report WHERE time > :floor and time < :ceiling and tag = :workTag ORDER BY time DESC LIMIT :limit")
    fun loadWorkReportsBetweenTimes(workTag: String, floor: Long, ceiling: Long, limit: Long): List<WorkReportEntity>

    /**
     * Removes reports with time strictly below the argument and returns how many were deleted.
     */
    @Query("DELETE FROM work_report WHERE time < :time")
    fun deleteWorkReportsOlderThan(time: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: WorkReportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<WorkReportEntity>)

    @Delete
    fun delete(entity: WorkReportEntity)

    @Delete
    fun deleteAll(entities: List<WorkReportEntity>)

}
