// Stand-in for Firebase Performance Monitoring (not served here): nothing is collected or reported;
// its traces do nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public Trace newTrace(String name) {
        return Trace.create(name);
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
    }
}
