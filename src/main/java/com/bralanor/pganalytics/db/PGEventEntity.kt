package com.bralanor.pganalytics.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One stored analytics event: its JSON data, when it was taken, and the product whose URL receives it. */
@Entity(tableName = "event_table")
data class PGEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "event_data") val eventData: String?,
    @ColumnInfo(name = "time_stamp") val timeStamp: Long?,
    @ColumnInfo(name = "active_product") val activeProduct: String?
)
