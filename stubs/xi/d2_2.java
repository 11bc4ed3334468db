// Stand-in for Firebase Analytics' internal set-user-property task (measurement internals are not
// served), under the name the app's code uses: run by FirebaseAnalytics.Measurement.b, it sets the
// user property, or removes it for a null value.
package xi;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class d2_2 implements Runnable {
    private final FirebaseAnalytics.Measurement measurement;
    private final String name;
    private final String value;

    public d2_2(FirebaseAnalytics.Measurement measurement, String origin, String name, String value, boolean flag) {
        this.measurement = measurement;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        if (value == null) measurement.userProperties.remove(name);
        else measurement.userProperties.put(name, value);
    }
}
