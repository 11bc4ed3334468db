// Stand-in for Firebase Performance's FirebasePerfUrlConnection (firebase-perf is not served):
// it would wrap the connection to time it; here the connection is used as it is.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
