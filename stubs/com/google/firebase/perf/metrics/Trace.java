// Stand-in for Firebase Performance's custom trace (not served here): start() and stop() do nothing, as
// nothing is reported.
package com.google.firebase.perf.metrics;

public class Trace {

    private Trace() {
    }

    public static Trace create(String name) {
        return new Trace();
    }

    public void start() {
    }

    public void stop() {
    }
}
