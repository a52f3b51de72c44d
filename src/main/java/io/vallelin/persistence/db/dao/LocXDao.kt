/*
 * Covers the locx table of location rows looked up by their loc_at time, each with an
 * all_tech_signals_sent flag, a source and a day key. Reads order newest first by loc_at, the flag
 * splits rows into sent and unsent for paging and counting, and the older-than pair lets callers
 * fetch and then prune rows before a cutoff.
 */
package io.vallelin.persistence.db.dao

import androidx.annotation.VisibleForTesting
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.vallelin.persistence.db.entity.LocXEntity

@Dao interface LocXDao {

    @Query("SELECT * FROM locx ORDER BY loc_at DESC LIMIT 1")
    fun loadMostRecentLocXEntity(): LocXEntity?

    @Query("SELECT * FROM locx ORDER BY loc_at DESC")
    fun loadLocationsSync(): List<LocXEntity>

    /**
     * Takes limit first and the flag second, returning up to limit rows with that flag, newest
     * first.
     */
    @Query("SELECT * FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent ORDER BY loc_at DESC LIMIT :limit")
    fun loadLocationsSyncLimit(limit: Int, all_tech_signals_sent: Boolean): List<LocXEntity>

    @Query("SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent")
    fun locXCount(all_tech_signals_sent: Boolean): Int

    @Query("SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent")
    fun countRows(all_tech_signals_sent: Boolean): Int

    @VisibleForTesting
    @Query("SELECT COUNT(*) FROM locx")
    fun countAll(): Int

    @Query("SELECT COUNT(id) FROM locx WHERE source = :source AND day_month_year = :dayMonthYear")
    fun countForSourceAndDay(source: String, dayMonthYear: String): Int

    /**
     * If several rows share the same loc_at, only one is returned.
     */
    @Query("SELECT * FROM locx WHERE loc_at = :loc_at ORDER BY loc_at DESC LIMIT 1")
    fun loadLocXEntity(loc_at: Long): LocXEntity?

    @Query("SELECT * FROM locx WHERE loc_at IN(:loc_atSet) ORDER BY loc_at DESC")
    fun loadLocXEntities(loc_atSet: Set<Long>): List<LocXEntity>

    @Query("SELECT * FROM locx WHERE loc_at < :loc_at")
    fun loadLocXEntitiesOlderThan(loc_at: Long): List<LocXEntity>

    /**
     * The cutoff is exclusive, so a row at exactly loc_at survives; returns the number of rows
     * deleted.
     */
    @Query("DELETE FROM locx WHERE loc_at < :loc_at")
    fun deleteLocXEntitiesOlderThan(loc_at: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: LocXEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<LocXEntity>)

    @Delete
    fun delete(entity: LocXEntity)

    @Delete
    fun deleteAll(entities: List<LocXEntity>)

}
