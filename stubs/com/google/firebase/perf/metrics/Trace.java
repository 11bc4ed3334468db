// Stand-in for Firebase Performance's custom trace (not served here): start() and stop() time it on
// the elapsed-time clock; a stopped trace is handed to FirebasePerformance. As in the SDK, starting
// twice or stopping a trace that is not running is ignored.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    public final String name;
    private long startMillis = -1;
    private long durationMillis = -1;

    private Trace(String name) {
        this.name = name;
    }

    public static Trace create(String name) {
        return new Trace(name);
    }

    public synchronized void start() {
        if (startMillis < 0) startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        synchronized (this) {
            if (startMillis < 0 || durationMillis >= 0) return;
            durationMillis = SystemClock.elapsedRealtime() - startMillis;
        }
        FirebasePerformance.getInstance().record(this);
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
