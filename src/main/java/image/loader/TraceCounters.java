/*
 * Sets a named system trace counter, taking the value before the name.
 */
package image.loader;

import android.os.Trace;

public final class TraceCounters {
    public static void setCounter(long counterValue, String counterName) {
        Trace.setCounter(counterName, counterValue);
    }
}
