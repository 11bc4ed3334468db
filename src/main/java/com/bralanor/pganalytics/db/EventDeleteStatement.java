package com.bralanor.pganalytics.db;

import app.database.wrapper.f0_2;
import app.database.wrapper.m0_2;

public class EventDeleteStatement extends m0_2 {

    public EventDeleteStatement(EventDaoImpl eventDaoImpl, f0_2 __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM  event_table  WHERE id = (?)";
    }
}
