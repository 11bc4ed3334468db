// Stand-in for Firebase Performance Monitoring (not served here): nothing is reported. Traces time
// themselves, and while collection is enabled each stopped trace is kept in memory, where a test can
// read it.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    /** Stopped traces, in the order they stopped. */
    public final List<Trace> finishedTraces = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public Trace newTrace(String name) {
        return Trace.create(name);
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    /** Called by a trace when it stops. */
    public void record(Trace trace) {
        if (collectionEnabled) finishedTraces.add(trace);
    }
}
