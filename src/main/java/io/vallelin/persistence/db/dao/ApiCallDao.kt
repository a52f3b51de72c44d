/*
 * Reads and writes rows in the apicall table, whose rows carry an endpoint, a time, a
 * day_month_year string and metered and unmetered byte counts. Loads return the newest calls first
 * by time, capped by a limit and optionally filtered by endpoint or day; counts and byte totals
 * use the same filters.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import io.vallelin.persistence.db.entity.ApiCallEntity

@Dao interface ApiCallDao {

    @Query("SELECT * FROM apicall ORDER BY time DESC LIMIT :limit")
    fun loadApiCalls(limit: Int): List<ApiCallEntity>

    @Query("SELECT * FROM apicall WHERE endpoint = :endpoint ORDER BY time DESC LIMIT :limit")
    fun loadApiCallsForEndpoint(endpoint: String, limit: Int): List<ApiCallEntity>

    /**
     * dayMonthYear is compared with plain equality, so it must match the stored string exactly.
     */
    @Query("SELECT * FROM apicall WHERE day_month_year = :dayMonthYear ORDER BY time DESC LIMIT :limit")
    fun loadApiCallsForDate(dayMonthYear: String, limit: Int): List<ApiCallEntity>

    @Insert
    fun insert(entity: ApiCallEntity)

    @Insert
    fun insertAll(entities: List<ApiCallEntity>)

    @Delete
    fun delete(entity: ApiCallEntity)

    @Delete
    fun deleteAll(entities: List<ApiCallEntity>)

    @Query("select count(id) from apicall")
    fun countAll(): Long

    @Query("DELETE FROM apicall")
    fun clearTable()

    @Query("SELECT count(id) FROM apicall WHERE day_month_year = :dayMonthYear ORDER BY time DESC")
    fun countApiCallsForDate(dayMonthYear: String): Long

    @Query("SELECT count(id) FROM apicall WHERE endpoint = :endpoint ORDER BY time DESC")
    fun countApiCallsForEndpoint(endpoint: String): Long

    /**
     * Groups all rows by day and keeps only the requested day's group; e.g. that day's rows with
     * metered 100 and 0 and unmetered 50 and 25 give 100 + 75 = 175.
     */
    @Query("SELECT (sum(metered_bytes) + sum(unmetered_bytes)) FROM apicall GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun bytesConsumedForDay(dayMonthYear: String): Long

    @Query("SELECT sum(metered_bytes) FROM apicall GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun meteredBytesConsumedForDay(dayMonthYear: String): Long

    @Query("SELECT sum(unmetered_bytes) FROM apicall GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun unmeteredBytesConsumedForDay(dayMonthYear: String): Long

    /**
     * The endpoint filter runs before grouping, so only that endpoint's rows for the day are
     * summed.
     */
    @Query("SELECT (sum(metered_bytes) + sum(unmetered_bytes)) FROM apicall WHERE endpoint = :endpoint GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun endpointBytesConsumedForDay(endpoint: String, dayMonthYear: String): Long

    @Query("SELECT sum(metered_bytes) FROM apicall WHERE endpoint = :endpoint GROUP BY day_month_year HAVING day_month_year = :dayMonthYear")
    fun endpointMeteredBytesConsumedForDay(endpoint: String, dayMonthYear: String): Long
}
