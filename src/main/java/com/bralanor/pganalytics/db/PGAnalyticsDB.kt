/*
 * Builds the event database once per process from the application context, under double-checked
 * locking; later calls return the same instance whatever context they pass.
 */
package com.bralanor.pganalytics.db

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The Room database that keeps analytics events until the server accepts them. */
@Database(entities = [PGEventEntity::class], version = 1, exportSchema = false)
abstract class PGAnalyticsDB : RoomDatabase() {

    abstract fun getEventDao(): EventDao

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PGAnalyticsDB? = null

        fun getInstance(context: Context): PGAnalyticsDB = instance ?: synchronized(this) {
            // Falls back to the given context if it has no application context; no migrations are
            // set on the builder.
            instance ?: Room.databaseBuilder(context.applicationContext ?: context, PGAnalyticsDB::class.java, "pg_analytics_db")
                .build().also { instance = it }
        }
    }
}
