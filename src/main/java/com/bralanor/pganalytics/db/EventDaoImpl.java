/*
 * Implements EventDao over a Room database for event_table: insert one event, list events by
 * product, count rows and delete a set of ids. Each method wraps its work in a Callable and hands
 * it, with the caller's Kotlin continuation, to TransactionRunner, returning whatever that call
 * returns. Writes run between beginTransaction and endTransaction, so an exception skips
 * setTransactionSuccessful and nothing is committed. Reads map cursor columns to PGEventEntity by
 * name and close the cursor and release the pooled query in a finally block.
 */
package com.bralanor.pganalytics.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.wrapper.TransactionRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EventDaoImpl implements EventDao {
    public final RoomDatabase __db;

    // Holds one compiled insert-or-replace statement from EventInsertAdapter for reuse;
    // insertEvent is its only user here.
    public final EntityInsertionAdapter<PGEventEntity> __insertionAdapterOfPGEventEntity;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPGEventEntity = new EventInsertAdapter(this, __db);
        // Built but never kept; the delete-by-id statement is unused.
        new EventDeleteStatement(this, __db);
    }

    // Empty because every column maps directly to long, Long or String, so no type converter is
    // needed.
    public static List<Class<?>> getConverterClasses() {
        return Collections.emptyList();
    }

    @Override
    public Object insertEvent(final PGEventEntity eventEntity,
            Continuation<? super Long> continuation) {
        return TransactionRunner.INSTANCE.execute(__db, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The transaction is opened here so that an exception from the insert reaches
                // endTransaction without setTransactionSuccessful and the write is rolled back.
                __db.beginTransaction();
                try {
                    // Yields the row id of the written row; because the statement is INSERT OR
                    // REPLACE, an existing row with the same id is replaced instead of raising a
                    // constraint error.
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
        // LIKE treats % and _ in product as wildcards and, in SQLite, ignores ASCII case; a null
        // product binds NULL, which matches no rows.
        final String _sql = "SELECT * FROM  event_table  WHERE active_product LIKE ?  ORDER BY id";
        // Takes a pooled query with one argument slot; the finally block below releases it once
        // the cursor has been read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (product == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, product);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return TransactionRunner.INSTANCE.executeWithSignal(__db, _cancellationSignal, new Callable<List<PGEventEntity>>() {
            @Override
            public List<PGEventEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Column indexes are resolved once, before the loop, and throw if the result
                    // lacks a column.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
                    final int _cursorIndexOfActiveProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "active_product");
                    final List<PGEventEntity> _result = new ArrayList<PGEventEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PGEventEntity _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpEvent_data;
                        // Each nullable column is checked first so a NULL cell stays null in the
                        // entity rather than becoming a number or string; id is read directly
                        // because the entity takes a primitive long.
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
                    // Runs even if mapping throws, so the cursor is closed and the pooled
                    // statement goes back to Room.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object countEvents(Continuation<? super Integer> continuation) {
        final String _sql = "SELECT COUNT(*) FROM event_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return TransactionRunner.INSTANCE.executeWithSignal(__db, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    // COUNT(*) returns exactly one non-null row, so the result is the row count,
                    // for example 0 on an empty table; the null branches only guard a missing or
                    // NULL cell.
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
        return TransactionRunner.INSTANCE.execute(__db, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The SQL is built per call because the placeholder count follows the list size:
                // for ids [5, 9] it becomes DELETE FROM event_table WHERE id in (?,?) with 5 bound
                // at index 1 and 9 at index 2.
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM  event_table  WHERE id in (");
                final int _inputSize = eventIds.size();
                // Appends one "?" placeholder per id.
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (Long _item : eventIds) {
                    // A null id binds NULL, which the IN test never matches, so it removes
                    // nothing.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    // Returns the number of rows removed, which is smaller than the list size when
                    // some ids have no row.
                    final Integer _result = _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }
}
