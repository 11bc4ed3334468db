/*
 * Room queries on event_table: insert an event, read one product's events in id order, count
 * everything waiting, and delete a list of ids.
 */
package com.bralanor.pganalytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(eventEntity: PGEventEntity): Long

    /**
     * LIKE with an argument that has no % or _ matches the product exactly, ignoring ASCII case as
     * SQLite does by default.
     */
    @Query("SELECT * FROM  event_table  WHERE active_product LIKE :product  ORDER BY id")
    suspend fun getEventsByProduct(product: String): List<PGEventEntity>

    @Query("SELECT COUNT(*) FROM event_table")
    suspend fun countEvents(): Int?

    @Query("DELETE FROM  event_table  WHERE id in (:eventIds)")
    suspend fun deleteEvents(eventIds: List<Long>): Int
}
