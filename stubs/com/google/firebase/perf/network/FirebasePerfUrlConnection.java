// Stand-in for Firebase Performance Monitoring (not served): instrument() hands the connection back
// unwrapped, so requests run without being reported.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
