/*
 * Starts an async system trace section, taking the cookie before the name.
 */
package image.loader;

import android.os.Trace;

public final class Tracing {
    public static void beginAsyncTrace(int cookie, String sectionName) {
        Trace.beginAsyncSection(sectionName, cookie);
    }
}
