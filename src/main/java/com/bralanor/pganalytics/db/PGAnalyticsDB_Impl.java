/*
 * Supplies Room with the concrete database. The open helper creates and drops event_table with its
 * four columns, and Room calls onOpen on each open. The invalidation tracker watches that one
 * table, clearAllTables empties it, and the EventDao is made once on first request. The version 1
 * and the string passed with it are what RoomOpenHelper checks against an existing database file.
 */
package com.bralanor.pganalytics.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The implementation Room looks up for PGAnalyticsDB (as its annotation processor writes it): schema and DAO. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PGAnalyticsDB_Impl extends PGAnalyticsDB {
    private volatile EventDao _eventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT stops SQLite from reusing an id, even after rows are deleted; the
                // other three columns are nullable, like the entity's fields.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_data` TEXT, `time_stamp` INTEGER, `active_product` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `event_table`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Room keeps this handle for its queries; the tracker is set up on the same
                // connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, "pg_analytics_event_table_1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow or view tables, so only event_table changes are
        // tracked.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "event_table");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. The delete runs in a transaction, and endTransaction rolls it
        // back if setTransactionSuccessful was not reached.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `event_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(EventDao.class, EventDaoImpl.getConverterClasses());
        return _typeConvertersMap;
    }

    @Override
    public EventDao getEventDao() {
        // The volatile field lets the fast path skip the lock once the DAO exists; the second
        // check stops two threads from each building one.
        if (_eventDao != null) {
            return _eventDao;
        }
        synchronized (this) {
            if (_eventDao == null) {
                _eventDao = new EventDaoImpl(this);
            }
            return _eventDao;
        }
    }
}
