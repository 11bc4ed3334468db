// Stand-in for Firebase Analytics' internal set-user-property task (measurement internals are not
// served), under the name the app's code uses: run by FirebaseAnalytics.Measurement.b; nothing keeps
// user properties here, so it does nothing.
package xi;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class d2_2 implements Runnable {
    public d2_2(FirebaseAnalytics.Measurement measurement, String origin, String name, String value, boolean flag) {
    }

    @Override
    public void run() {
    }
}
