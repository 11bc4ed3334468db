/*
 * Binds a PGEventEntity to the four placeholders of an insert-or-replace into event_table;
 * insertEvent in EventDaoImpl runs it through insertAndReturnId inside a transaction.
 */
package com.bralanor.pganalytics.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class EventInsertAdapter extends EntityInsertionAdapter<PGEventEntity> {

    public EventInsertAdapter(EventDaoImpl eventDaoImpl, RoomDatabase __db) {
        super(__db);
    }

    // nullif(?, 0) lets an id of 0 be assigned automatically.
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `event_table` (`id`,`event_data`,`time_stamp`,`active_product`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, PGEventEntity entity) {
        // Indexes 1 to 4 follow the column order in createQuery; id is always bound as a long, and
        // each nullable field binds NULL when absent, so (0, "x", null, "p") binds 0, "x", NULL,
        // "p".
        statement.bindLong(1, entity.getId());
        if (entity.getEventData() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getEventData());
        }
        if (entity.getTimeStamp() == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, entity.getTimeStamp());
        }
        if (entity.getActiveProduct() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.getActiveProduct());
        }
    }
}
