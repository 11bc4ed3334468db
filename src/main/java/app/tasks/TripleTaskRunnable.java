/*
 * Defers one of three two-argument calls, chosen by the kind code.
 */
package app.tasks;

import com.appsflyer.internal.AFi1kSDK;
import com.google.android.exoplayer2.drm.c_2;

import java.util.Map;

import persistence.ExtrasWriter;

public final class TripleTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TripleTaskRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> AFi1kSDK.a((AFi1kSDK) first, (Runnable) second);
            case 1 -> {
                // Fields a and b of the first argument are read at run time and passed to E on the
                // second argument.
                c_2.a_2 source = (c_2.a_2) first;
                ((c_2) second).E(source.a, source.b);
            }
            // Any kind other than 0 or 1 writes the map through the ExtrasWriter to the fixed file
            // name extras.json.
            default -> ((ExtrasWriter) first).writeToFile((Map) second, "extras.json");
        }
    }
}
