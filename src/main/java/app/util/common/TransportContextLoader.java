/*
 * Implements four callback interfaces, each of which forwards to a single operation. The
 * operations reject a payment listener, clear a scope, list the transport contexts referenced by
 * stored events, and finish a continuation with a null-valued task. Static helpers also build
 * strings from mixed arguments and map integer codes to names. No state is shared between the
 * methods.
 */
package app.util.common;

import android.database.sqlite.SQLiteDatabase;

import app.database.wrapper.CursorReader;
import app.screens.LocalEventStore;

import com.bralanor.pgpayment.sdk.juspay.JuspayPaymentController;
import com.google.android.gms.tasks.Task;

import encoding.PayloadEncoding;

import hooks.Hook;

import api.ApiListener;

import io.sentry.e_2;

import java.util.List;

import payment.PaymentEvents;

import tasks.TaskContinuation;
import tasks.TaskResults;

public final class TransportContextLoader implements ApiListener, LocalEventStore.DatabaseFunction, Hook, TaskContinuation {
    /**
     * Each value is appended in argument order; for example, ("a", 1, "b", 2) gives "a1b2".
     */
    public static String concatStringIntStringInt(String str, int num, String str2, int num2) {
        return str + num + str2 + num2;
    }
    public static String concatStringLongString(String str, long num, String str2) {
        return str + num + str2;
    }
    public static StringBuilder buildStringIntString(String str, int num, String str2) {
        return new StringBuilder().append(str).append(num).append(str2);
    }

    @Override
    public void accept(PaymentEvents.PaymentListener paymentListener) {
        // The listener is passed straight to the payment controller's static
        // rejectGetSupportedUpiApps call.
        JuspayPaymentController.rejectGetSupportedUpiApps(paymentListener);
    }
    @Override
    public void run(e_2 scope) {
        // Clears the scope passed in by the caller.
        scope.clear();
    }
    @Override
    public Object apply(Object obj) {
        // The argument must be an SQLiteDatabase, otherwise the cast throws ClassCastException.
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        PayloadEncoding encoding = LocalEventStore.DEFAULT_ENCODING;
        // The join keeps only contexts that at least one event points to, and distinct returns
        // each such context once however many events reference it. Rows are mapped by readCursor
        // using CursorReader(1).
        return (List) LocalEventStore.readCursor(sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new CursorReader(1));
    }
    @Override
    public Task then(Object obj) {
        // Any other argument type fails this cast with ClassCastException before the task is
        // created.
        com.google.firebase.remoteconfig.internal.b_2.a_2 response = (com.google.firebase.remoteconfig.internal.b_2.a_2) obj;
        // The response's contents are not consulted; the continuation always produces the task
        // from TaskResults.of(null).
        return TaskResults.of(null);
    }

    /**
     * Maps 1 to INITIALIZE, 2 to SWITCH_TO_SOURCE_SERVICE and 3 to DECODE_DATA; any other value
     * returns the string "null".
     */
    public static String serviceStepName(int i) {
        if (i == 1) {
            return "INITIALIZE";
        }
        else if (i == 2) {
            return "SWITCH_TO_SOURCE_SERVICE";
        }
        else if (i != 3) {
            return "null";
        }
        else {
            return "DECODE_DATA";
        }
    }
    /**
     * The four codes name animated properties, with 4 meaning the combined SCALE_XY; out-of-range
     * codes give "null".
     */
    public static String animatedPropertyName(int i) {
        if (i == 1) {
            return "OPACITY";
        }
        else if (i == 2) {
            return "SCALE_X";
        }
        else if (i == 3) {
            return "SCALE_Y";
        }
        else if (i != 4) {
            return "null";
        }
        else {
            return "SCALE_XY";
        }
    }

    /**
     * "normal", "italic" and "oblique" map to 1, 2 and 3; matching is case-sensitive, and other
     * names throw IllegalArgumentException.
     */
    public static int parseFontStyle(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        else if (str.equals("normal")) {
            return 1;
        }
        else if (str.equals("italic")) {
            return 2;
        }
        else if (str.equals("oblique")) {
            return 3;
        }
        else {
            throw new IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.FontStyle.".concat(str));
        }
    }
}
