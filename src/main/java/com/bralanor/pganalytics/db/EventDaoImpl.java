package com.bralanor.pganalytics.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.database.wrapper.f0_2;
import app.database.wrapper.i0_2;
import app.database.wrapper.j_2;
import app.database.wrapper.n_2;

import h2.c_2;
import h2.d_2;
import h2.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k2.f_2;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EventDaoImpl implements EventDao {
    public final f0_2 __db;

    public final n_2<PGEventEntity> __insertionAdapterOfPGEventEntity;

    public EventDaoImpl(f0_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfPGEventEntity = new EventInsertAdapter(this, __db);
        // Built but never kept; the delete-by-id statement is unused.
        new EventDeleteStatement(this, __db);
    }

    public static List<Class<?>> getConverterClasses() {
        return Collections.emptyList();
    }

    @Override
    public Object insertEvent(final PGEventEntity eventEntity,
            Continuation<? super Long> continuation) {
        return j_2.b(__db, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    final Long _result = __insertionAdapterOfPGEventEntity.insertAndReturnId(eventEntity);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getEventsByProduct(String product,
            Continuation<? super List<PGEventEntity>> continuation) {
        final String _sql = "SELECT * FROM  event_table  WHERE active_product LIKE ?  ORDER BY id";
        final i0_2 _statement = i0_2.g(1, _sql);
        if (product == null) {
            _statement.N0(1);
        } else {
            _statement.H(1, product);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return j_2.a(__db, _cancellationSignal, new Callable<List>() {
            @Override
            public List<PGEventEntity> call() throws Exception {
                final Cursor _cursor = d_2.b(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = c_2.b(_cursor, "");
                    final int _cursorIndexOfEventData = c_2.b(_cursor, "event_data");
                    final int _cursorIndexOfTimeStamp = c_2.b(_cursor, "time_stamp");
                    final int _cursorIndexOfActiveProduct = c_2.b(_cursor, "active_product");
                    final List<PGEventEntity> _result = new ArrayList<PGEventEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PGEventEntity _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpEvent_data;
                        if (_cursor.isNull(_cursorIndexOfEventData)) {
                            _tmpEvent_data = null;
                        } else {
                            _tmpEvent_data = _cursor.getString(_cursorIndexOfEventData);
                        }
                        final Long _tmpTime_stamp;
                        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                            _tmpTime_stamp = null;
                        } else {
                            _tmpTime_stamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        }
                        final String _tmpActive_product;
                        if (_cursor.isNull(_cursorIndexOfActiveProduct)) {
                            _tmpActive_product = null;
                        } else {
                            _tmpActive_product = _cursor.getString(_cursorIndexOfActiveProduct);
                        }
                        _item = new PGEventEntity(_tmpId,_tmpEvent_data,_tmpTime_stamp,_tmpActive_product);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object countEvents(Continuation<? super Integer> continuation) {
        final String _sql = "SELECT COUNT(*) FROM event_table";
        final i0_2 _statement = i0_2.g(0, _sql);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return j_2.a(__db, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = d_2.b(__db, _statement, false);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteEvents(final List<Long> eventIds,
            Continuation<? super Integer> continuation) {
        return j_2.b(__db, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM  event_table  WHERE id in (");
                final int _inputSize = eventIds.size();
                // Appends one "?" placeholder per id.
                e_2.a(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final f_2 _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (Long _item : eventIds) {
                    if (_item == null) {
                        _stmt.N0(_argIndex);
                    } else {
                        _stmt.k0(_argIndex, _item);
                    }
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    final Integer _result = _stmt.O();
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }
}
