/*
 * Defers one of two three-argument calls, chosen by the kind code.
 */
package app.tasks;

import com.appsflyer.internal.AFi1kSDK;
import com.appsflyer.internal.AFi1pSDK;
import com.google.android.exoplayer2.drm.c_2;

public final class QuadTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public QuadTaskRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Every kind other than 0 takes the default branch, which needs a c_2.a_2 first, a c_2
        // second and an Exception third.
        switch (kind) {
            case 0 -> AFi1kSDK.b((AFi1kSDK) first, (AFi1pSDK) second, (Runnable) third);
            default -> {
                // Fields a and b are read from the first argument at run time, not at
                // construction, and passed with the third argument to n on the second.
                c_2.a_2 source = (c_2.a_2) first;
                ((c_2) second).n(source.a, source.b, (Exception) third);
            }
        }
    }
}
