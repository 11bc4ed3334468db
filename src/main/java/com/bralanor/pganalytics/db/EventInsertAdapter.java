package com.bralanor.pganalytics.db;

import app.database.wrapper.f0_2;
import app.database.wrapper.n_2;

import k2.f_2;

public class EventInsertAdapter extends n_2<PGEventEntity> {

    public EventInsertAdapter(EventDaoImpl eventDaoImpl, f0_2 __db) {
        super(__db);
    }

    // nullif(?, 0) lets an id of 0 be assigned automatically.
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `event_table` (`id`,`event_data`,`time_stamp`,`active_product`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void bind(f_2 statement, PGEventEntity entity) {
        statement.k0(1, entity.getId());
        if (entity.getEventData() == null) {
            statement.N0(2);
        } else {
            statement.H(2, entity.getEventData());
        }
        if (entity.getTimeStamp() == null) {
            statement.N0(3);
        } else {
            statement.k0(3, entity.getTimeStamp());
        }
        if (entity.getActiveProduct() == null) {
            statement.N0(4);
        } else {
            statement.H(4, entity.getActiveProduct());
        }
    }
}
