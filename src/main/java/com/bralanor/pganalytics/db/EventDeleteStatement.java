/*
 * Supplies a shared compiled statement that deletes the event_table row whose id equals its single
 * bound parameter.
 */
package com.bralanor.pganalytics.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class EventDeleteStatement extends SharedSQLiteStatement {

    public EventDeleteStatement(EventDaoImpl eventDaoImpl, RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM  event_table  WHERE id = (?)";
    }
}
